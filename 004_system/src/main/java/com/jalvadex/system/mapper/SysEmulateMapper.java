package com.jalvadex.system.mapper;

import com.jalvadex.system.domain.SysEmulate;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.MapKey;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * Emulate hosts are fetched by emulateId or by emulateIp. Batch delete goes by IP, not by id.
 */
@Repository
public interface SysEmulateMapper {
    /**
     * 查询点云主机
     * 
     * @param emulateId 点云主机主键
     * @return 点云主机
     */
    public SysEmulate selectSysEmulateByEmulateId(Long emulateId);

    /**
     * Single-object result, so two hosts with the same IP make MyBatis throw. An unknown IP gives
     * null.
     */
    public SysEmulate selectSysEmulateByEmulateIp(String emulateIp);
    
    /**
     * 查询点云主机列表
     * 
     * @param SysEmulate 点云主机
     * @return 点云主机集合
     */
    public List<SysEmulate> selectSysEmulateList(SysEmulate SysEmulate);

    /**
     * 获取点云信息
     * 
     * @return 点云信息集合
     */
    @MapKey("emulateId") 
	public List<Map<String, Object>> getSysEmulate();

    /**
     * 新增点云主机
     * 
     * @param SysEmulate 点云主机
     * @return 结果
     */
    public int insertSysEmulate(SysEmulate SysEmulate);

    /**
     * 修改点云主机
     * 
     * @param SysEmulate 点云主机
     * @return 结果
     */
    public int updateSysEmulate(SysEmulate SysEmulate);

    /**
     * 批量删除点云主机
     * 
     * @param emulateIps 需要删除的数据主键集合
     * @return 结果
     */
    public int deleteSysEmulateByEmulateIps(String[] emulateIps);

    /**
     * The primitive boolean cannot hold a null result, so MyBatis raises a BindingException if the
     * statement yields no value.
     */
    boolean isEmulateHost(@Param("robotIp") String robotIp);
}
