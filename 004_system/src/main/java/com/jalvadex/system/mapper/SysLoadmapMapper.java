package com.jalvadex.system.mapper;

import com.jalvadex.system.domain.SysLoadmap;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * now() takes no key yet returns one row, so the current map must come out as a single row.
 * Several rows make MyBatis throw, and none gives null.
 */
@Repository
public interface SysLoadmapMapper {
    /**
     * 查询当前载入地图
     * 
     * @return 载入地图
     */
    public SysLoadmap now();
    
    /**
     * 查询载入地图
     * 
     * @param mapNo 载入地图主键
     * @return 载入地图
     */
    public SysLoadmap selectSysLoadmapByMapNo(Long mapNo);

    /**
     * 查询载入地图列表
     * 
     * @param SysLoadmap 载入地图
     * @return 载入地图集合
     */
    public List<SysLoadmap> selectSysLoadmapList(SysLoadmap SysLoadmap);

    /**
     * 新增载入地图
     * 
     * @param SysLoadmap 载入地图
     * @return 结果
     */
    public int insertSysLoadmap(SysLoadmap SysLoadmap);

    /**
     * 修改载入地图
     * 
     * @param SysLoadmap 载入地图
     * @return 结果
     */
    public int updateSysLoadmap(SysLoadmap SysLoadmap);

    /**
     * 删除载入地图
     * 
     * @param mapNo 载入地图主键
     * @return 结果
     */
    public int deleteSysLoadmapByMapNo(Long mapNo);

    /**
     * 批量删除载入地图
     * 
     * @param mapNos 需要删除的数据主键集合
     * @return 结果
     */
    public int deleteSysLoadmapByMapNos(Long[] mapNos);
}
