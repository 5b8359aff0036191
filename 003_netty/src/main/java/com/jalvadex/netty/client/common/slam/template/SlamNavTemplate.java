/*
 * Sends navigation and control RPC requests to a SLAM service over a Netty channel. The instance
 * methods turn a station route into one PATH_TO_STATION goal and send it without using the reply;
 * the graph context supplies only the goal's SLAM header. The static methods log in, take or
 * release priority, and pause or resume motion. All of them except login wait on a latch that only
 * a 0 reply releases. Pause and resume recover from a -1 or 1 reply by releasing and re-taking
 * priority, then sending the same request again.
 */
package com.jalvadex.netty.client.common.slam.template;

import com.jalvadex.common.config.AuboConfig;
import com.jalvadex.common.utils.collect.Lists;
import com.jalvadex.netty.client.common.Position;
import com.jalvadex.netty.client.common.ctx.GraphContext;
import com.jalvadex.netty.client.entity.slam.RPCRequest;
import com.jalvadex.netty.server.slam.RPCService.AgvcInterfaceService;
import com.jalvadex.netty.server.slam.SlamLog;
import com.jalvadex.netty.server.slam.entity.NavGoalType;
import com.jalvadex.netty.server.slam.entity.NavType;
import com.jalvadex.netty.server.slam.entity.Pose2d;
import com.jalvadex.netty.server.slam.entity.Speed;

import io.netty.channel.Channel;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.slf4j.Logger;

public class SlamNavTemplate {

    /**
     * Shares SlamLog's logger rather than creating one for this class.
     */
    private static final Logger log = SlamLog.log;

    /**
     * Used only to supply the SLAM header stamped on each navigation goal.
     */
    public final GraphContext graphCtx;

    public SlamNavTemplate(GraphContext graphCtx) {
        this.graphCtx = graphCtx;
    }

    /**
     * Static factory that wraps the given context and adds nothing beyond the constructor.
     */
    public static SlamNavTemplate inGraphContext(GraphContext ctx){
        return new SlamNavTemplate(ctx);
    }

    /**
     * Builds a two-station goal, with the current position first and the target second, and
     * returns as soon as the request is handed to the channel, without waiting for any reply.
     */
    public void toPoint(Position nowPoint, Position targetPoint, Speed speed, Channel navChannel) {
        List<String> matchIds = Lists.of(nowPoint.getId(), targetPoint.getId());
        // The target pose takes x and y parsed from the target's location strings, so a
        // non-numeric value throws NumberFormatException before anything is sent; yaw is fixed at
        // 0 and goal_end_rotate is always true.
        NavGoalType goal = NavGoalType.builder()
                .header(graphCtx.helper.slam().header())
                .type(NavType.PATH_TO_STATION)
                .target_pose(Pose2d.builder().x(Double.parseDouble(targetPoint.getPosLocX())).y(Double.parseDouble(targetPoint.getPosLocY())).yaw(0D).build())
                .stations_id(matchIds)
                .forward_flag(true)
                .max_vel(speed)
                .goal_end_rotate(true)
                .build();
        // The goal travels as the single argument of setNavGoal.
        RPCRequest req = RPCRequest.of(AgvcInterfaceService::setNavGoal, Lists.of(goal));
        // The empty callback drops the reply, so a rejected goal goes unnoticed here.
        req.setCallback(t -> {
        });
        navChannel.writeAndFlush(req);
    }

    /**
     * Builds the same goal as toPoint, but the station list holds every position in path order and
     * the pose comes from the last one; for path A, B, C the stations are [A, B, C] and the pose
     * is C's.
     */
    public void toPath(Position[] path, Speed speed, Channel navChannel) {
        List<String> matchIds = Arrays.stream(path).map(Position::getId).collect(Collectors.toList());
        // An empty array makes the index -1 and throws ArrayIndexOutOfBoundsException before
        // anything is sent, so callers must pass at least one position.
        Position target = path[path.length - 1];
        NavGoalType goal = NavGoalType.builder()
                .header(graphCtx.helper.slam().header())
                .type(NavType.PATH_TO_STATION)
                .target_pose(Pose2d.builder().x(Double.parseDouble(target.getPosLocX())).y(Double.parseDouble(target.getPosLocY())).yaw(0D).build())
                .stations_id(matchIds)
                .forward_flag(true)
                .max_vel(speed)
                .goal_end_rotate(true)
                .build();
        RPCRequest req = RPCRequest.of(AgvcInterfaceService::setNavGoal, Lists.of(goal));
        req.setCallback(t -> {
        });
        navChannel.writeAndFlush(req);
    }

    /**
     * 登录SLAM
     */
    public static void login(Channel navChannel) {
        // Credentials are read from AuboConfig on every call, so changed config takes effect on
        // the next login.
        String slamName = AuboConfig.getSlamName();
        String slamPasswd = AuboConfig.getSlamPasswd();
        RPCRequest req = RPCRequest.of(AgvcInterfaceService::login, Lists.of(slamName, slamPasswd));
        // The callback only logs; login itself returns right after writing, before any reply.
        req.setCallback(t -> {
            log.info("登陆结果" + t.getResult());
            log.info("成功发起slam登录请求 name:{}", slamName);
        });
        navChannel.writeAndFlush(req);
    }

    /**
     * 抢占优先权
     */
    public static boolean setPriority(Channel navChannel) {
        // Waits up to 5 s for the reply (not on the channel's event loop) and returns true only
        // when the reply is 0.
        String slamName = AuboConfig.getSlamName();
        // Priority is claimed under this client's SLAM name and IP, the same pair on every call.
        String slamIp = AuboConfig.getSlamIp();
        RPCRequest req = RPCRequest.of(AgvcInterfaceService::setPriority, Lists.of(slamName, slamIp));
        // The latch is released only by a 0 reply, and the flag is atomic because the callback may
        // run on a different thread from the waiting caller.
        CountDownLatch waiter = new CountDownLatch(1);
        AtomicBoolean flag = new AtomicBoolean(false);
        req.setCallback(t -> {
            if (t.isSuccess()) {
                if (t.getResult().isNumber()) {
                    int r = t.getResult().asInt();
                    if (r == 0) {
                        flag.set(true);
                        waiter.countDown();
                    }
                    // 返回-1时先释放再重新抢占优先权
                    if (r == -1) {
                        // Each retry is a separate call with its own latch; on the event loop it
                        // does not wait. Its outcome does not reach this call, which still returns
                        // false after its timeout. Repeated -1 replies keep chaining retries.
                        releasePriority(navChannel);
                        setPriority(navChannel);
                    }
                } else {
                    log.info("抢占优先权请求响应结果无法解析：{}", t.getResult());
                }
            } else {
                // An error reply is only logged, and the caller sees false once the wait ends.
                log.info("抢占优先权请求响应错误！");
            }
        });
        navChannel.writeAndFlush(req);
        try {
            // A reply other than 0, an error or a non-number leaves the latch untouched, so the
            // wait runs the full 5 s. On the channel's own event loop (timers, retries in reply
            // callbacks) nothing waits, as the reply is decoded there; the same holds below.
            boolean await = navChannel.eventLoop().inEventLoop() || waiter.await(5000, TimeUnit.MILLISECONDS);
            if (!await) log.info("抢占优先权请求等待被响应");
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, and the method returns whatever the flag holds at
            // that moment.
            log.error("抢占优先权请求被意外打断");
        }
        // The flag is read once after the wait, so a 0 reply arriving later cannot change this
        // result; on the event loop the reply cannot have been handled yet, so this is false
        // there.
        return flag.get();
    }

    /**
     * Uses the same request, latch and 5 s wait as setPriority, with no arguments; a -1 reply
     * resends only the release, not a new claim.
     */
    public static boolean releasePriority(Channel navChannel) {
        RPCRequest req = RPCRequest.of(AgvcInterfaceService::releasePriority, Lists.of());
        CountDownLatch waiter = new CountDownLatch(1);
        AtomicBoolean flag = new AtomicBoolean(false);
        req.setCallback(t -> {
            if (t.isSuccess()) {
                if (t.getResult().isNumber()) {
                    int r = t.getResult().asInt();
                    if (r == 0) {
                        flag.set(true);
                        waiter.countDown();
                    }
                    // 返回-1时重新发起释放
                    if (r == -1) {
                        // The resend is an independent call with its own latch, and its outcome
                        // never sets this call's flag.
                        releasePriority(navChannel);
                    }
                } else {
                    log.info("释放优先权请求响应结果无法解析：{}", t.getResult());
                }
            } else {
                log.info("释放优先权请求响应错误！");
            }
        });
        navChannel.writeAndFlush(req);
        try {
            boolean await = navChannel.eventLoop().inEventLoop() || waiter.await(5000, TimeUnit.MILLISECONDS);
            if (!await) log.info("释放优先权请求等待被响应");
        } catch (InterruptedException e) {
            log.error("释放优先权请求被意外打断");
        }
        return flag.get();
    }

    //暂停导航
    public static void pause(Channel navChannel){
        // The flag is set but never returned. Off the channel's event loop the call waits for a 0
        // reply or 5 s, and the caller cannot tell which.
        RPCRequest rq = RPCRequest.of(AgvcInterfaceService::pauseAgvSpeed, Lists.empty());
        // Follows the latch pattern of setPriority, but a 1 reply is treated like -1 and starts
        // recovery.
        CountDownLatch waiter = new CountDownLatch(1);
        AtomicBoolean flag = new AtomicBoolean(false);
        rq.setCallback(t->{
            if(t.isSuccess()){
                if (t.getResult().isNumber()) {
                    int r = t.getResult().asInt();
                    if (r == 0) {
                        flag.set(true);
                        waiter.countDown();
                    }
                    // 返回-1或1时重新抢占优先权后再次暂停
                    if (r == -1||r==1) {
                        // A -1 or 1 reply triggers release, then set, then pause again, sent in
                        // turn without waiting on the event loop.
                        releasePriority(navChannel);
                        setPriority(navChannel);
                        // The new pause is written after the release and claim requests, so they
                        // reach the channel in that order; repeated -1 or 1 replies keep repeating
                        // the whole cycle.
                        pause(navChannel);
                    }
                } else {
                    log.info("暂停导航请求响应结果无法解析：{}", t.getResult());
                }
            }else {
                log.info("暂停导航请求响应错误！");
            }
        });
        navChannel.writeAndFlush(rq);
        try {
            boolean await = navChannel.eventLoop().inEventLoop() || waiter.await(5000, TimeUnit.MILLISECONDS);
            if (!await) log.info("暂停请求等待被响应");
        } catch (InterruptedException e) {
            log.info("暂停导航请求被意外打断");
        }
    }

    public static void resume(Channel navChannel){
        // Same shape as pause: off the event loop it waits for a 0 reply or 5 s. A -1 or 1 reply
        // re-acquires priority and resumes again.
        RPCRequest rq = RPCRequest.of(AgvcInterfaceService::resumeAgvSpeed,Lists.empty());
        CountDownLatch waiter = new CountDownLatch(1);
        AtomicBoolean flag = new AtomicBoolean(false);
        rq.setCallback(t->{
            if(t.isSuccess()){
                if (t.getResult().isNumber()) {
                    int r = t.getResult().asInt();
                    if (r == 0) {
                        flag.set(true);
                        waiter.countDown();
                    }
                    // 返回-1或1时重新抢占优先权后再次继续
                    if (r == -1||r==1) {
                        // Priority is released before it is claimed again, and the new resume is
                        // written only after both of those requests.
                        releasePriority(navChannel);
                        setPriority(navChannel);
                        resume(navChannel);
                    }
                } else {
                    log.info("继续导航请求响应结果无法解析：{}", t.getResult());
                }
            }else {
                log.info("继续导航请求响应错误！");
            }
        });
        navChannel.writeAndFlush(rq);
        try {
            boolean await = navChannel.eventLoop().inEventLoop() || waiter.await(5000, TimeUnit.MILLISECONDS);
            if (!await) log.info("继续导航请求等待被响应");
        } catch (InterruptedException e) {
            log.info("继续导航请求被意外打断");
        }
    }
}
