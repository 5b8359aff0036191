package com.jalvadex.system.service;

import com.jalvadex.system.domain.SysLoadmap;
import java.util.List;

/**
 * 共享路径Service接口
 */
public interface ISysLoadmapService
{
    /**
     * 查询共享路径
     *
     * @param mapNo 共享路径主键
     * @return 共享路径
     */
    public SysLoadmap selectSysLoadmapByMapNo(Long mapNo);

    /**
     * 查询共享路径列表
     *
     * @param sysLoadmap 共享路径
     * @return 共享路径
     */
    public List<SysLoadmap> selectSysLoadmapList(SysLoadmap sysLoadmap);

    /**
     * 新增共享路径
     *
     * @param sysLoadmap 共享路径
     * @return 结果
     */
    public int insertSysLoadmap(SysLoadmap sysLoadmap);

    /**
     * 修改共享路径
     *
     * @param sysLoadmap 共享路径
     * @return 结果
     */
    public int updateSysLoadmap(SysLoadmap sysLoadmap);

    /**
     * 删除共享路径对象
     *
     * @param mapNos 需要删除的数据ID
     * @return 结果
     */
    public int deleteSysLoadmapByMapNos(Long[] mapNos);

    /**
     * 删除共享路径信息
     *
     * @param mapNo 共享路径主键
     * @return 结果
     */
    public int deleteSysLoadmapByMapNo(Long mapNo);
}
