/*
 * Keeps RobotContext's static map in step with robot add, modify and delete events delivered by
 * Spring. An add builds a fresh context, a modify swaps the entity on the existing context so its
 * graph and lock state survive, and a delete drops the context by robot number.
 */
package com.jalvadex.netty.client.common.ctx;

import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.event.RobotModifyEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.event.SmartApplicationListener;
import org.springframework.stereotype.Component;

/**
 * 监听机器人创建、修改、删除, 维护静态上下文数据
 */
@Component
public class RobotModifyListener implements SmartApplicationListener {
    private static final Logger log = LoggerFactory.getLogger("robot_context");

    @Override
    public boolean supportsEventType(Class<? extends ApplicationEvent> eventType) {
        // Accepts RobotModifyEvent and its subtypes, which is what lets onApplicationEvent cast
        // without checking.
        return RobotModifyEvent.class.isAssignableFrom(eventType);
    }

    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        var e = (RobotModifyEvent) event;
        var t = e.type();

        switch(t) {
            case ADD:
                var addEvent = (RobotModifyEvent.Add) e;
                SysRobot robot = addEvent.robot;
                RobotContext.link(robot);

                break;
            case MODIFY:
                var modifyEvent = (RobotModifyEvent.Modify) e;
                var ctx = RobotContext.of(modifyEvent.robot);
                // Replacing only the entity keeps nav, graph and lock state. The field is
                // volatile, so other threads see the new record.
                ctx.entity = modifyEvent.robot;
                break;
            case DEL:
                var delEvent = (RobotModifyEvent.Del) e;
                RobotContext.del(delEvent.rNo);
                break;
            default:
                break;
        }
    }
}
