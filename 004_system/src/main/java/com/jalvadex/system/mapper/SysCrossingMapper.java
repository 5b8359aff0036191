package com.jalvadex.system.mapper;

import com.jalvadex.system.domain.SysCrossing;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * Crossing rows are keyed by crossingNo. The lock and unlock updates address rows by
 * crossingLocation plus crossingDir instead. Their int result is the affected row count, so 0
 * means no row matched that pair.
 */
@Repository
public interface SysCrossingMapper {
    /**
     * 查询梯控
     * 
     * @param crossingNo 梯控主键
     * @return 梯控
     */
    public SysCrossing selectSysCrossingByCrossingNo(Long crossingNo);

    /**
     * 查询梯控列表
     * 
     * @param SysCrossing 梯控
     * @return 梯控集合
     */
    public List<SysCrossing> selectSysCrossingList(SysCrossing SysCrossing);

    /**
     * 新增梯控
     * 
     * @param SysCrossing 梯控
     * @return 结果
     */
    public int insertSysCrossing(SysCrossing SysCrossing);

    /**
     * 修改梯控
     * 
     * @param SysCrossing 梯控
     * @return 结果
     */
    public int updateSysCrossing(SysCrossing SysCrossing);

    /**
     * 删除梯控
     * 
     * @param crossingNo 梯控主键
     * @return 结果
     */
    public int deleteSysCrossingByCrossingNo(Long crossingNo);

    /**
     * 批量删除梯控
     * 
     * @param crossingNos 需要删除的数据主键集合
     * @return 结果
     */
    public int deleteSysCrossingByCrossingNos(Long[] crossingNos);

    public List<SysCrossing> getSysCrossing();

    /**
     * 获取梯控列表
     * 
     * @param crossingType
     * @return 结果
     */
    List<SysCrossing> getSysCrossingType(long crossingType);
    
    /**
     * 更新梯控锁定
     * 
     * @param crossingLocation
     * @param crossingDir
     * @param robotName
     * @return 结果
     */
    public int updateSysCrossingLock(@Param("crossingLocation") String crossingLocation, @Param("crossingDir") long crossingDir, @Param("robotName") String robotName);
    
    /**
     * 更新梯控解锁
     * 
     * @param crossingLocation
     * @param crossingDir
     * @param robotName
     * @return 结果
     */
    public int updateSysCrossingUnlock(@Param("crossingLocation") String crossingLocation, @Param("crossingDir") long crossingDir, @Param("robotName") String robotName);

    /**
     * 获取梯控控制信息
     * 
     * @param crossingLocation
     * @param crossingDir
     * @return 结果
     */
    public List<SysCrossing> getSysCrossingInfo(@Param("crossingLocation") String crossingLocation, @Param("crossingDir") long crossingDir);

    /**
     * 更新梯控锁定解锁
     * 
     * @param crossingLocation
     * @param crossingDir
     * @param crossingUnlock
     * @param robotName
     * @return 结果
     */
    public int updateSysCrossingLockUnlock(@Param("crossingLocation") String crossingLocation, @Param("crossingDir") long crossingDir, @Param("crossingUnlock") String crossingUnlock, @Param("robotName") String robotName);
}
