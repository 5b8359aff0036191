package com.jalvadex.system.mapper;

import com.jalvadex.system.domain.SysConfig;

import java.util.List;

/**
 * 参数配置 数据层
 */
public interface SysConfigMapper
{
    /**
     * 根据对象查询参数配置信息
     * 
     * @param config 参数配置
     * @return 参数配置信息
     */
    public SysConfig selectConfig(SysConfig config);

    /**
     * 根据参数配置ID查询信息
     * 
     * @param configId 参数ID
     * @return 参数配置信息
     */
    public SysConfig selectConfigById(Long configId);

    /**
     * 根据查询条件查询参数配置列表
     * 
     * @param config 参数配置信息
     * @return 参数配置列表
     */
    public List<SysConfig> selectConfigList(SysConfig config);

    /**
     * 校验参数键名是否唯一
     * 
     * @param configKey 参数键名
     * @return 结果
     */
    public SysConfig checkConfigKeyUnique(String configKey);

    /**
     * 新增参数配置
     * 
     * @param config 参数配置信息
     * @return 结果
     */
    public int insertConfig(SysConfig config);

    /**
     * 更新参数配置
     * 
     * @param config 参数配置信息
     * @return 结果
     */
    public int updateConfig(SysConfig config);

    /**
     * 删除参数配置
     * 
     * @param configId 参数ID
     * @return 结果
     */
    public int deleteConfigById(Long configId);

    /**
     * 批量删除参数信息
     * 
     * @param configIds 需要删除的参数ID
     * @return 结果
     */
    public int deleteConfigByIds(Long[] configIds);
}
