/*
 * Serves the REST endpoints under /system/loadmap for map records: paged listing, Excel export,
 * lookup by map number, insert, update and batch delete. Each of these goes to ISysLoadmapService
 * and needs a system:loadmap permission, which the ss bean checks through @PreAuthorize.
 * getFileName works differently: it skips the service, reads the upload directory named by
 * AuboConfig, and sorts map files by which extensions exist for the same base name. Endpoints that
 * change or export data carry @Log annotations with the matching BusinessType.
 */
package com.jalvadex.web.controller.system;

import cn.hutool.json.JSONArray;

import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.common.annotation.Log;
import com.jalvadex.common.config.AuboConfig;
import com.jalvadex.common.core.controller.BaseController;
import com.jalvadex.common.core.domain.AjaxResult;
import com.jalvadex.common.core.page.TableDataInfo;
import com.jalvadex.common.enums.BusinessType;
import com.jalvadex.common.utils.poi.ExcelUtil;
import com.jalvadex.system.domain.SysLoadmap;
import com.jalvadex.system.service.ISysLoadmapService;

import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 加载地图Controller
 */
@RestController
@RequestMapping("/system/loadmap")
public class SysLoadmapController extends BaseController
{
    /**
     * Service that every endpoint except getFileName passes its work to.
     */
    @Autowired
    private ISysLoadmapService sysLoadmapService;

    /**
     * 查询加载地图列表
     */
    @ApiOperation("查询加载地图列表")
    @PreAuthorize("@ss.hasPermi('system:loadmap:list')")
    @GetMapping("/list")
    public TableDataInfo list(SysLoadmap sysLoadmap)
    {
        // startPage is called before the query runs, and getDataTable wraps the returned list as
        // the TableDataInfo response. The sysLoadmap fields bound from request parameters serve as
        // the filter.
        startPage();
        List<SysLoadmap> list = sysLoadmapService.selectSysLoadmapList(sysLoadmap);
        return getDataTable(list);
    }

    /**
     * 导出加载地图列表
     */
    @ApiOperation("导出加载地图列表")
    @PreAuthorize("@ss.hasPermi('system:loadmap:export')")
    @Log(title = "加载地图", businessType = BusinessType.EXPORT)
    @PostMapping("/export")
    public void export(HttpServletResponse response, SysLoadmap sysLoadmap)
    {
        // Export runs the same filtered query as list but without startPage. ExcelUtil writes the
        // rows, under the given title, straight into the servlet response, so the method returns
        // nothing.
        List<SysLoadmap> list = sysLoadmapService.selectSysLoadmapList(sysLoadmap);
        ExcelUtil<SysLoadmap> util = new ExcelUtil<SysLoadmap>(SysLoadmap.class);
        util.exportExcel(response, list, "加载地图数据");
    }

    /**
     * 获取加载地图详细信息
     */
    @PreAuthorize("@ss.hasPermi('system:loadmap:query')")
    @GetMapping(value = "/{mapNo}")
    public AjaxResult getInfo(@PathVariable("mapNo") Long mapNo)
    {
        return success(sysLoadmapService.selectSysLoadmapByMapNo(mapNo));
    }

    /**
     * 获取本地文件的地图列表
     */
    @ApiOperation(("查询本地文件的地图列表"))
    @PreAuthorize("@ss.hasPermi('system:loadmap:getFileName')")
    @GetMapping(value = "/getFileName")
    public List<String> getFileName(){
        List<String> data = new ArrayList<>();
        List<String> png = new ArrayList<>();
        List<String> map1 = new ArrayList<>();
        List<String> map2 = new ArrayList<>();
        // The directory comes from AuboConfig's upload path, and file.list() gives bare file names
        // rather than full paths.
        String  path = AuboConfig.getUploadPath();
        File file = new File(path);
        String[] fileName  =  file.list();
//        获取json文件
        for (int i = 0;i<fileName.length;i++){
            if(fileName[i].endsWith(".json")){
                // The base name is everything before the last dot, so floor.v2.json is recorded as
                // floor.v2.
                data.add(fileName[i].substring(0,fileName[i].lastIndexOf(".")));
            }
//            获取png文件
            if(fileName[i].endsWith(".png")){
                png.add(fileName[i].substring(0,fileName[i].lastIndexOf(".")));
            }
        }
        JSONObject mapObj = new JSONObject();
        JSONArray  map = new JSONArray();
//        只有json文件的地图与同时有png文件的地图
        map1 = (List<String>) CollectionUtils.subtract(data,png);
        map2 = (List<String>) CollectionUtils.intersection(data,png);
        // Maps that have only a JSON file are tagged mapType 1.
        for(int i =0;i<map1.size();i++){
            mapObj.put("mapName",map1.get(i));
            mapObj.put("mapType",1);
            map.add(mapObj);
        }
        // Maps that have both a JSON and a PNG file are tagged mapType 2 and are appended after
        // all the type 1 entries.
        for (int i = 0;i<map2.size();i++){
            mapObj.put("mapName",map2.get(i));
            mapObj.put("mapType",2);
            map.add(mapObj);
        }
        System.out.println(map);
        // hutool's toList converts the JSON array to the declared List<String> return type.
        return map.toList(String.class);
    }

    /**
     * 新增加载地图
     */
    @PreAuthorize("@ss.hasPermi('system:loadmap:add')")
    @Log(title = "加载地图", businessType = BusinessType.INSERT)
    @PostMapping
    public AjaxResult add(@RequestBody SysLoadmap sysLoadmap)
    {
        // toAjax wraps the service's insert result into the response; edit below follows the same
        // pattern with the update result.
        return toAjax(sysLoadmapService.insertSysLoadmap(sysLoadmap));
    }

    /**
     * 修改加载地图
     */
    @PreAuthorize("@ss.hasPermi('system:loadmap:edit')")
    @Log(title = "加载地图", businessType = BusinessType.UPDATE)
    @PutMapping
    public AjaxResult edit(@RequestBody SysLoadmap sysLoadmap)
    {
        return toAjax(sysLoadmapService.updateSysLoadmap(sysLoadmap));
    }

    /**
     * 删除加载地图
     */
    @PreAuthorize("@ss.hasPermi('system:loadmap:remove')")
    @Log(title = "加载地图", businessType = BusinessType.DELETE)
	@DeleteMapping("/{mapNos}")
    public AjaxResult remove(@PathVariable Long[] mapNos)
    {
        // Spring converts a comma-separated path such as 3,7 into the Long array, and the service
        // removes all of those map numbers in a single call.
        return toAjax(sysLoadmapService.deleteSysLoadmapByMapNos(mapNos));
    }
}
