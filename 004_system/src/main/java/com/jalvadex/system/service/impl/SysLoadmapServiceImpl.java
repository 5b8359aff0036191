package com.jalvadex.system.service.impl;

import com.jalvadex.system.domain.SysLoadmap;
import com.jalvadex.system.mapper.SysLoadmapMapper;
import com.jalvadex.system.service.ISysLoadmapService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 共享路径Service业务层处理
 * 
 *
 */
@Service
public class SysLoadmapServiceImpl implements ISysLoadmapService 
{
    /**
     * Set by Spring field injection after construction, so it is not usable from a constructor.
     */
    @Autowired
    private SysLoadmapMapper sysLoadmapMapper;

    /**
     * 查询共享路径
     * 
     * @param mapNo 共享路径主键
     * @return 共享路径
     */
    @Override
    public SysLoadmap selectSysLoadmapByMapNo(Long mapNo)
    {
        // mapNo is passed to the mapper without a null check. The result, found or not, is
        // returned unchanged.
        return sysLoadmapMapper.selectSysLoadmapByMapNo(mapNo);
    }

    /**
     * 查询共享路径列表
     * 
     * @param sysLoadmap 共享路径
     * @return 共享路径
     */
    @Override
    public List<SysLoadmap> selectSysLoadmapList(SysLoadmap sysLoadmap)
    {
        return sysLoadmapMapper.selectSysLoadmapList(sysLoadmap);
    }

    /**
     * 新增共享路径
     * 
     * @param sysLoadmap 共享路径
     * @return 结果
     */
    @Override
    public int insertSysLoadmap(SysLoadmap sysLoadmap)
    {
        return sysLoadmapMapper.insertSysLoadmap(sysLoadmap);
    }

    /**
     * 修改共享路径
     * 
     * @param sysLoadmap 共享路径
     * @return 结果
     */
    @Override
    public int updateSysLoadmap(SysLoadmap sysLoadmap)
    {
        // Insert and update hand back the mapper's count as-is, so callers must check for 0
        // themselves.
        return sysLoadmapMapper.updateSysLoadmap(sysLoadmap);
    }

    /**
     * 删除共享路径对象
     * 
     * @param mapNos 需要删除的数据ID
     * @return 结果
     */
    @Override
    public int deleteSysLoadmapByMapNos(Long[] mapNos)
    {
        // Deletes every given mapNo in one mapper call. A null or empty array reaches the mapper
        // unchanged.
        return sysLoadmapMapper.deleteSysLoadmapByMapNos(mapNos);
    }

    /**
     * 删除共享路径信息
     * 
     * @param mapNo 共享路径主键
     * @return 结果
     */
    @Override
    public int deleteSysLoadmapByMapNo(Long mapNo)
    {
        return sysLoadmapMapper.deleteSysLoadmapByMapNo(mapNo);
    }
}
