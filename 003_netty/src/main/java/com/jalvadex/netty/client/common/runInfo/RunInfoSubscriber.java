/*
 * Base for objects that want a robot's live run-info messages. Each one is bound to a robot
 * context and looks up that robot's run-info channel through ChannelManager. It then registers
 * itself with the RunInfoHandler in the channel's pipeline, or removes itself again. Subclasses
 * supply whenAcceptedMsg, which RunInfoSubscriberContainer.awake calls for each message, passing
 * along the RunInfo each subscriber returns.
 */
package com.jalvadex.netty.client.common.runInfo;

import com.jalvadex.common.utils.Require;
import com.jalvadex.netty.client.ChannelManager;
import com.jalvadex.netty.client.common.ctx.RobotContext;
import com.jalvadex.netty.client.handler.RunInfoHandler;
import com.jalvadex.system.domain.SysRobot;

import io.netty.channel.Channel;

/**
 * 实时消息订阅器
 */

public abstract class RunInfoSubscriber {

    /**
     * 记录订阅者关联的机器人对象
     */

    protected final RobotContext robotCtx;

    public RunInfoSubscriber(RobotContext robotCtx) {
        this.robotCtx = Require.notNull(robotCtx, "机器人上下文为空");
    }

    /**
     * 开启实时信息订阅
     */

    protected void asSubscriber() {

        // 检查连接
        SysRobot robot = this.robotCtx.getEntity();
        Channel runInfoChannel = ChannelManager.runInfoChannelOf(robot);

        // 连接开启生效
        if (null != runInfoChannel && runInfoChannel.isActive()) {
            RunInfoHandler handler = runInfoChannel.pipeline().get(RunInfoHandler.class);

            // 异常场景处理：不可能未添加handler
            if (null == handler) {
                String msg = String.format("导航异常，无法监听机器人%s的实时消息", robot.getRobotIp());
                throw new IllegalStateException(msg);
            }

            // 更新订阅接口
            handler.asSubscribe(this);
        }

        // 连接开启失效
        else {
            String msg = String.format("导航异常，与机器人%s的连接已断开", robot.getRobotIp());
            throw new IllegalStateException(msg);
        }

    }

    /**
     * 取消信息订阅
     */

    protected void cancelSubscribe() {

        SysRobot robot = robotCtx.getEntity();
        Channel runInfoChannel = ChannelManager.runInfoChannelOf(robot);

        // Unlike subscribing, cancelling does not require an active channel. It does nothing,
        // without throwing, when the channel or the handler is missing.
        if (null != runInfoChannel) {

            RunInfoHandler handler = runInfoChannel.pipeline().get(RunInfoHandler.class);

            // handler不会为空
            if (null != handler) {
                handler.cancel(this);
            }

        }

    }

    /**
     * 实时消息处理接口方法
     * 返回值：处理后的实时消息
     */

    protected abstract RunInfo whenAcceptedMsg0(RunInfo runInfo, Channel channel);

    /**
     * 可抛出异常的实时消息处理接口方法
     * 返回值：处理后的实时消息
     */
    protected abstract RunInfo whenAcceptedMsg(RunInfo runInfo, Channel channel) throws Exception;

    public RobotContext getRobotCtx() {
        return robotCtx;
    }

}
