/*
 * Keeps per-robot runtime state in a static map keyed by robot number, and governs which robot has
 * exclusive control of a graph context. link and del add and remove entries, and of looks them up,
 * returning null for an unknown id. occupyGraph claims a graph's lock with a compare-and-set on
 * its owner reference and records the lock in nowLocked. transferGraph and releaseGraph need that
 * record plus current ownership, then move both to the next robot or clear them. Channel lookups
 * go to ChannelManager with the current entity.
 */
package com.jalvadex.netty.client.common.ctx;

import com.jalvadex.netty.client.ChannelManager;
import com.jalvadex.netty.client.NettyClient;
import com.jalvadex.netty.client.common.Position;
import com.jalvadex.netty.client.common.enumpool.RobotType;
import com.jalvadex.netty.client.common.nav.impl.NavFactory;
import com.jalvadex.netty.client.common.nav.impl.NavHelper;
import com.jalvadex.netty.server.slam.entity.Speed;
import com.jalvadex.system.domain.SysRobot;

import io.netty.channel.Channel;

import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 机器人上下文
 * 每台车独有一份
 */
public class RobotContext {
    private static final Logger log = LoggerFactory.getLogger("robot_context");

    /**
     * Shared across threads. link replaces any existing context for the same robot number, and the
     * replaced context's graph and lock record go with it.
     */
    public static final ConcurrentHashMap<Long, RobotContext> contextMap = new ConcurrentHashMap<>();

    public static RobotContext of(Long id) {
        return contextMap.get(id);
    }

    public static RobotContext of(SysRobot robot) {
        return of(robot.getRobotNo());
    }

    // 机器人删除时的处理
    public static void del(Long id) {
        contextMap.remove(id);
    }

    // 机器人接入时的处理
    public static void link(SysRobot robot) {
        contextMap.put(robot.getRobotNo(), new RobotContext(robot));
    }

    /**
     * Volatile because the modify listener swaps it in place from another thread. Every getter and
     * channel lookup reads the latest value.
     */
    public volatile SysRobot entity;

    // 可变上下文
    public volatile NavHelper nav = NavHelper.inRobotCtx(this);

    // 机器人行驶速度
    private final Speed speed = NavFactory.DEFAULT_MAX_SPEED;

    // 机器人的运动路径上未来的站点/位置信息
    public volatile List<Position> pathFuture = Collections.emptyList();

    // 当前所在的地图上下文
    private final AtomicReference<GraphContext> graphCtx = new AtomicReference<>();
    // 保存一份 locked
    private final AtomicReference<GraphContext.LockedGraph> nowLocked = new AtomicReference<>();

    public RobotContext(SysRobot entity) {
        this.entity = entity;
    }

    // 通道相关
    // 直接代理到 ChannelManager 的 Channel 管理上
    public RobotType getType() {
        return RobotType.of(entity.getRobotType());
    }

    public Channel navChannel() {return ChannelManager.navChannelOf(entity);}

    public Channel runInfoChannel() {return ChannelManager.runInfoChannelOf(entity);}

    public Channel projectChannel() {return ChannelManager.projectChannelOf(entity);}

    private Optional<String> nowAt() {
        return NettyClient.stationOf(entity.getRobotName());
    }

    // 地图相关 --------------------

    public GraphContext graph() {
        return graphCtx.get();
    }

    // 机器人进入一个地图时的处理
    public void inGraph(GraphContext graphCtx) {
        // Sets the graph first, then replaces nav with a helper built from this context.
        this.graphCtx.set(graphCtx);
        this.nav = NavHelper.inRobotCtx(this);
    }

    private GraphContext.LockedGraph requireGraphLocked() {
        var locked = nowLocked.get();
        // Null means this robot has no lock on record, and that is reported as a concurrent
        // modification.
        if (locked == null) {
            throw new ConcurrentModificationException("\u5f53\u524d\u673a\u5668\u4eba\u5730\u56fe\u4e0a\u4e0b\u6587\u63a7\u5236\u6743\u88ab\u5e76\u53d1\u4fee\u6539");
        }
        // Another robot may own the lock by now, so only the current owner may go on.
        if (locked.ownerRobot.get() != this) {
            throw new IllegalStateException("\u5f53\u524d\u673a\u5668\u4eba\u672a\u62e5\u6709\u5730\u56fe\u4e0a\u4e0b\u6587\u7684\u9501\u5bf9\u8c61");
        }
        return locked;
    }

    /**
     * 占据一个地图上下文
     * @return 占据成功时返回锁对象, 否则为空
     */
    public Optional<GraphContext.LockedGraph> occupyGraph(GraphContext graphCtx) {
        // Re-entrant: it succeeds at once if this robot already owns the lock. Otherwise the
        // compare-and-set succeeds only while no robot owns it, so of two robots racing for a free
        // graph only one wins.
        if (this == graphCtx.locked.ownerRobot.get()//
            || graphCtx.locked.ownerRobot.compareAndSet(null, this)
        ) {
            this.nowLocked.set(graphCtx.locked);
            return Optional.of(graphCtx.locked);
        }

        return Optional.empty();
    }

    /**
     * 将地图控制权转给另外一台机器人, 只能由当前机器人控制<br>
     * 成功后, 当前机器人不持有地图控制权<br>
     */
    public void transferGraph(RobotContext next) {
        var locked = requireGraphLocked();
        // Passing null as the next owner frees the graph, so a later occupyGraph compare-and-set
        // by any robot can succeed.
        locked.ownerRobot.set(next);
        this.nowLocked.set(null);

        if (next != null) {
            next.nowLocked.set(locked);
        }
    }

    /**
     * 成功后, 当前机器人不持有地图控制权
     */
    public void releaseGraph() {
        transferGraph(null);
    }

    @Override
    public String toString() {
        return entity.getRobotName();
    }

    public SysRobot getEntity() {
        return entity;
    }

    public Speed getSpeed() {
        return speed;
    }
}
