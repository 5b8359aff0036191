package com.jalvadex.system.service;

import com.jalvadex.system.domain.SysLift;
import java.util.List;

/**
 * 电梯信息Service接口
 */
public interface ISysLiftService
{
    /**
     * 查询电梯信息
     *
     * @param liftId 电梯信息主键
     * @return 电梯信息
     */
    public SysLift selectSysLiftByLiftId(Long liftId);

    /**
     * 查询电梯信息列表
     *
     * @param sysLift 电梯信息
     * @return 电梯信息
     */
    public List<SysLift> selectSysLiftList(SysLift sysLift);

    /**
     * 新增电梯信息
     *
     * @param sysLift 电梯信息
     * @return 结果
     */
    public int insertSysLift(SysLift sysLift);

    /**
     * 修改电梯信息
     *
     * @param sysLift 电梯信息
     * @return 结果
     */
    public int updateSysLift(SysLift sysLift);

    /**
     * 删除电梯信息对象
     *
     * @param liftIds 需要删除的数据ID
     * @return 结果
     */
    public int deleteSysLiftByLiftIds(Long[] liftIds);

    /**
     * 删除电梯信息信息
     *
     * @param liftId 电梯信息主键
     * @return 结果
     */
    public int deleteSysLiftByLiftId(Long liftId);
}
