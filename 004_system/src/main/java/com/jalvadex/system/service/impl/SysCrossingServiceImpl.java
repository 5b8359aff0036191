package com.jalvadex.system.service.impl;

import com.jalvadex.system.domain.SysCrossing;
import com.jalvadex.system.mapper.SysCrossingMapper;
import com.jalvadex.system.service.ISysCrossingService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 路口控制器Service业务层处理
 * 
 *
 */
@Service
public class SysCrossingServiceImpl implements ISysCrossingService 
{
    /**
     * Set by Spring field injection after construction, so it must not be used from a constructor.
     */
    @Autowired
    private SysCrossingMapper sysCrossingMapper;

    /**
     * 查询路口控制器
     * 
     * @param crossingNo 路口控制器主键
     * @return 路口控制器
     */
    @Override
    public SysCrossing selectSysCrossingByCrossingNo(Long crossingNo)
    {
        // There is no null check on crossingNo. The value goes to the mapper, and the mapper's
        // result comes back unchanged.
        return sysCrossingMapper.selectSysCrossingByCrossingNo(crossingNo);
    }

    /**
     * 查询路口控制器列表
     * 
     * @param sysCrossing 路口控制器
     * @return 路口控制器
     */
    @Override
    public List<SysCrossing> selectSysCrossingList(SysCrossing sysCrossing)
    {
        return sysCrossingMapper.selectSysCrossingList(sysCrossing);
    }

    /**
     * 新增路口控制器
     * 
     * @param sysCrossing 路口控制器
     * @return 结果
     */
    @Override
    public int insertSysCrossing(SysCrossing sysCrossing)
    {
        return sysCrossingMapper.insertSysCrossing(sysCrossing);
    }

    /**
     * 修改路口控制器
     * 
     * @param sysCrossing 路口控制器
     * @return 结果
     */
    @Override
    public int updateSysCrossing(SysCrossing sysCrossing)
    {
        // Insert and update return the mapper's count as-is. A 0 is passed back to the caller
        // rather than raised as an error.
        return sysCrossingMapper.updateSysCrossing(sysCrossing);
    }

    /**
     * 删除路口控制器对象
     * 
     * @param crossingNos 需要删除的数据ID
     * @return 结果
     */
    @Override
    public int deleteSysCrossingByCrossingNos(Long[] crossingNos)
    {
        // Removes all given crossingNos in a single mapper call. An empty or null array reaches
        // the mapper unchanged.
        return sysCrossingMapper.deleteSysCrossingByCrossingNos(crossingNos);
    }

    /**
     * 删除路口控制器信息
     * 
     * @param crossingNo 路口控制器主键
     * @return 结果
     */
    @Override
    public int deleteSysCrossingByCrossingNo(Long crossingNo)
    {
        return sysCrossingMapper.deleteSysCrossingByCrossingNo(crossingNo);
    }
}
