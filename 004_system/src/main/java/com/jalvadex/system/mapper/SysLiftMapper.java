package com.jalvadex.system.mapper;

import com.jalvadex.system.domain.SysLift;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Lift status rows are keyed by liftId. The int results of insert, update and delete are affected
 * row counts, so 0 means nothing changed.
 */
@Repository
public interface SysLiftMapper {
    /**
     * 查询升降状态
     * 
     * @param liftId 升降状态主键
     * @return 升降状态
     */
    public SysLift selectSysLiftByLiftId(Long liftId);

    /**
     * 查询升降状态列表
     * 
     * @param SysLift 升降状态
     * @return 升降状态集合
     */
    public List<SysLift> selectSysLiftList(SysLift SysLift);

    /**
     * 新增升降状态
     * 
     * @param SysLift 升降状态
     * @return 结果
     */
    public int insertSysLift(SysLift SysLift);

    /**
     * 修改升降状态
     * 
     * @param SysLift 升降状态
     * @return 结果
     */
    public int updateSysLift(SysLift SysLift);

    /**
     * 删除升降状态
     * 
     * @param liftId 升降状态主键
     * @return 结果
     */
    public int deleteSysLiftByLiftId(Long liftId);

    /**
     * 批量删除升降状态
     * 
     * @param liftIds 需要删除的数据主键集合
     * @return 结果
     */
    public int deleteSysLiftByLiftIds(Long[] liftIds);
}
