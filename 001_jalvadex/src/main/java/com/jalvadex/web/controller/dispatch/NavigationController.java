/*
 * Handles HTTP requests that send a robot to a station or along a caller-given path, and that
 * pause or resume its navigation. Both send endpoints look up an enabled robot with status 1,
 * claim it through tryReverseIdle(robotNo, 0), build a Navigator and start it, giving the
 * Navigator a final action that calls tryReverseIdle(robotNo, 1). Any exception after the claim
 * also calls tryReverseIdle(robotNo, 1) before rethrowing, so a failed start does not leave the
 * robot held. RoutePlanException messages come back as warnings; other failures are logged and
 * return a plain error.
 */
package com.jalvadex.web.controller.dispatch;

import com.jalvadex.common.core.controller.BaseController;
import com.jalvadex.common.core.domain.AjaxResult;
import com.jalvadex.common.utils.fun.FunHelper;
import com.jalvadex.netty.client.ChannelManager;
import com.jalvadex.netty.client.NettyClient;
import com.jalvadex.netty.client.common.ctx.GraphContext;
import com.jalvadex.netty.client.common.ctx.RobotContext;
import com.jalvadex.netty.client.common.enumpool.NavPlanType;
import com.jalvadex.netty.client.common.ex.RoutePlanException;
import com.jalvadex.netty.client.common.nav.Navigator;
import com.jalvadex.netty.client.common.nav.impl.NavFactory;
import com.jalvadex.netty.client.common.slam.template.SlamNavTemplate;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.dto.NavToPathDTO;
import com.jalvadex.system.dto.NavToStationDTO;
import com.jalvadex.system.mapper.SysRobotMapper;
import com.jalvadex.system.mapper.SysRoutePlanMapper;
import com.jalvadex.system.service.NavigationService;

import io.netty.channel.Channel;
import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(value="导航")
@RestController
@RequestMapping("/navigation")
public class NavigationController extends BaseController {

    /**
     * Uses the logger named "navigation" rather than one named after this class.
     */
    private static final Logger log = LoggerFactory.getLogger("navigation");

    @Autowired
    private NavigationService navigationService;
    @Autowired
    private SysRobotMapper robotMapper;
    @Autowired
    private SysRoutePlanMapper routePlanMapper;

    @ApiOperation("导航到点")
    @PostMapping("/toStation")
    public AjaxResult toStation(@Validated @RequestBody NavToStationDTO dto) {
        AjaxResult r = null;
        try {
            String robotName = dto.getRobotName();
            SysRobot query = new SysRobot();
            query.setRobotEnable(1);
            query.setRobotStatus(1);
            query.setRobotName(robotName);
            // Matches on name, enable flag 1 and status 1 together; a robot failing any of these
            // gives null and a warning.
            SysRobot entity = robotMapper.entityOf(query);
            if(entity == null) {
                throw new RoutePlanException("机器人不可用!");
            }
            Long robotNo = entity.getRobotNo();
            // Claims the robot before planning; a false return ends the request with a warning,
            // and nothing is released because nothing was claimed.
            if(!robotMapper.tryReverseIdle(robotNo, 0)) {
                throw new RoutePlanException("机器人非空闲!");
            }
            try {
                // The planning type comes from route plan record 1 for every robot; if that record
                // is missing, the resulting NullPointerException releases the robot and returns an
                // error.
                String routeType = routePlanMapper.selectSysRoutePlanByRouteNo(1L).getPlanType();

                // Planning starts from the station NettyClient reports for this robot; without one
                // no route can be built.
                Optional<String> stationOp = NettyClient.stationOf(entity.getRobotName());
                if(!stationOp.isPresent()) {
                    throw new RoutePlanException("缺失机器人当前站点信息,无法完成规划!");
                }
                Channel navChannel = ChannelManager.navChannelOf(entity);
                // Releases any priority already held on the navigation channel before asking for
                // it again; a failed setPriority aborts with a warning.
                SlamNavTemplate.releasePriority(navChannel);
                if(!SlamNavTemplate.setPriority(navChannel)) {
                    throw new RoutePlanException("抢占优先权失败");
                }
                Navigator navigator =
                        NavFactory.of(entity, stationOp.get(), dto.getNavStationName(), NavPlanType.of(routeType));
                // The final action releases the robot once navigation ends; arrival, failure and
                // exception callbacks are left as no-ops.
                navigator.finallyAction(()-> robotMapper.tryReverseIdle(robotNo, 1));
                navigator.whenArrived(FunHelper.NOTING_RUN);
                navigator.whenFailed(FunHelper.NOTING_RUN);
                navigator.whenCaughtEx(e->{});
                navigator.planAndNav();
                r = AjaxResult.success();
            } catch (Exception e){
                robotMapper.tryReverseIdle(robotNo, 1);
                throw e;
            }
        } catch (RoutePlanException e) {
            r = AjaxResult.warn(e.getMessage());
        } catch(Exception e) {
            String msg = "机器人" + dto.getRobotName() + "导航异常";
            log.error(msg,e);
            r = AjaxResult.error();
        }
        return r;
    }

    @ApiOperation("暂停导航")
    @PostMapping("/pause")
    @Transactional
    public AjaxResult pauseRobot(@RequestBody String robotName) {
        AjaxResult r = null;
        try {
            SysRobot query = new SysRobot();
            query.setRobotName(robotName);
            // Looks up by name only, without the enable and status filters used when sending, so
            // any robot this lookup returns can be paused.
            SysRobot entity = robotMapper.getSysRobotInfoByRobotName(query);
            if(entity == null) {
                throw new RoutePlanException("机器人不可用!");
            }
            RobotContext rCtx = RobotContext.of(entity);
            rCtx.nav.pause();
            r = AjaxResult.success();
        } catch (RoutePlanException e) {
            r = AjaxResult.warn(e.getMessage());
        } catch(Exception e) {
            String msg = "机器人" + robotName + "继续异常";
            log.error(msg,e);
            r = AjaxResult.error();
        }
        return r;
    }

    @ApiOperation("继续导航")
    @PostMapping("/resume")
    @Transactional
    public AjaxResult resumeRobot(@RequestBody String robotName) {
        AjaxResult r = null;
        try {
            SysRobot query = new SysRobot();
            query.setRobotName(robotName);
            // Same name-only lookup as pause; resume likewise goes through the robot's navigation
            // context.
            SysRobot entity = robotMapper.getSysRobotInfoByRobotName(query);
            if(entity == null) {
                throw new RoutePlanException("机器人不可用!");
            }
            RobotContext rCtx = RobotContext.of(entity);
            rCtx.nav.resume();
            r = AjaxResult.success();
        } catch (RoutePlanException e) {
            r = AjaxResult.warn(e.getMessage());
        } catch(Exception e) {
            String msg = "机器人" + robotName + "继续异常";
            log.error(msg,e);
            r = AjaxResult.error();
        }
        return r;
    }

    @ApiOperation("路径导航")
    @PostMapping("/toPath")
    @Transactional
    public AjaxResult toPath(@Validated @RequestBody NavToPathDTO dto) {
        AjaxResult r = null;
        try {
            GraphContext.now();
            List<String> path = dto.getNavPath();
            // The requested path is checked against the current graph before any robot is looked
            // up or claimed, so a blocked path ends with a warning and no claim.
            boolean legalPath = GraphContext.now().helper.ensurePath(path);
            if(!legalPath) {
                throw new RoutePlanException("路径存在无法通行路段");
            }
            String robotName = dto.getRobotName();
            SysRobot query = new SysRobot();
            query.setRobotEnable(1);
            query.setRobotStatus(1);
            query.setRobotName(robotName);
            SysRobot entity = robotMapper.entityOf(query);
            if(entity == null) {
                throw new RoutePlanException("机器人不可用!");
            }
            Long robotNo = entity.getRobotNo();
            if(!robotMapper.tryReverseIdle(robotNo, 0)) {
                throw new RoutePlanException("机器人非空闲!");
            }
            try {
                // The current station must still be known even though the caller supplies the
                // path; its value is not used further here.
                Optional<String> stationOp = NettyClient.stationOf(entity.getRobotName());
                if(!stationOp.isPresent()) {
                    throw new RoutePlanException("缺失机器人当前站点信息,无法完成规划!");
                }
                // Builds the Navigator from the caller's path through NavFactory.ofFixedPath
                // rather than from a start and goal station, then gives it the same release action
                // and no-op callbacks as toStation.
                Navigator navigator = NavFactory.ofFixedPath(entity, path);
                navigator.finallyAction(()-> robotMapper.tryReverseIdle(robotNo, 1));
                navigator.whenArrived(FunHelper.NOTING_RUN);
                navigator.whenFailed(FunHelper.NOTING_RUN);
                navigator.whenCaughtEx(e->{});
                navigator.planAndNav();
                r = AjaxResult.success();
            } catch (Exception e){
                robotMapper.tryReverseIdle(robotNo, 1);
                throw e;
            }
        } catch (RoutePlanException e) {
            r = AjaxResult.warn(e.getMessage());
        } catch(Exception e) {
            String msg = "机器人" + dto.getRobotName() + "导航异常";
            log.error(msg,e);
            r = AjaxResult.error();
        }
        return r;
    }
}
