/*
 * Exposes the global dispatch switch held in TaskPublisher over HTTP, encoded as the string "1"
 * for on and "0" for off.
 */
package com.jalvadex.web.controller.dispatch;

import com.jalvadex.common.annotation.Anonymous;
import com.jalvadex.netty.client.common.task.TaskPublisher;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 *
 * @Description: 调度控制
 */

@Api(value = "调度开关")
@Anonymous
@RestController
@RequestMapping("/dispatch")
public class DispatchEnableController
{
    @ApiOperation(value = "调度开关")
    @PostMapping("/enable")
    public void enable(@RequestBody String enable) {
        // Only a raw body exactly equal to "1" enables; "0", " 1" or a JSON-quoted "1" all
        // disable.
        TaskPublisher.enable(enable.equals("1"));
    }

    @ApiOperation(value = "查询开关状态")
    @GetMapping("/getEnable")
    public String getEnable() { return TaskPublisher.dispatchEnable.get() ? "1" : "0"; }
}
