package com.jalvadex.system.service;

import com.jalvadex.system.domain.SysCrossing;
import java.util.List;

/**
 * 路口控制器Service接口
 */
public interface ISysCrossingService
{
    /**
     * 查询路口控制器
     *
     * @param crossingNo 路口控制器主键
     * @return 路口控制器
     */
    public SysCrossing selectSysCrossingByCrossingNo(Long crossingNo);

    /**
     * 查询路口控制器列表
     *
     * @param sysCrossing 路口控制器
     * @return 路口控制器
     */
    public List<SysCrossing> selectSysCrossingList(SysCrossing sysCrossing);

    /**
     * 新增路口控制器
     *
     * @param sysCrossing 路口控制器
     * @return 结果
     */
    public int insertSysCrossing(SysCrossing sysCrossing);

    /**
     * 修改路口控制器
     *
     * @param sysCrossing 路口控制器
     * @return 结果
     */
    public int updateSysCrossing(SysCrossing sysCrossing);

    /**
     * 删除路口控制器对象
     *
     * @param crossingNos 需要删除的数据ID
     * @return 结果
     */
    public int deleteSysCrossingByCrossingNos(Long[] crossingNos);

    /**
     * 删除路口控制器信息
     *
     * @param crossingNo 路口控制器主键
     * @return 结果
     */
    public int deleteSysCrossingByCrossingNo(Long crossingNo);
}
