/*
 * Base of three Spring events about robot records: two variants carry a SysRobot and one carries
 * only a number. Each subclass returns a fixed ModifyAction from type(), so a single listener for
 * the base class can switch on type() instead of testing instanceof. Any new subclass must pick an
 * action.
 */
package com.jalvadex.system.event;

import com.jalvadex.system.domain.SysRobot;

import org.springframework.context.ApplicationEvent;

public abstract class RobotModifyEvent extends ApplicationEvent {
    public RobotModifyEvent(Object source) {
        super(source);
    }

    abstract public ModifyAction type();

    /**
     * Ordinals follow the declared order ADD, DEL, MODIFY, so reordering the constants changes any
     * stored ordinal values.
     */
    public static enum ModifyAction {
        ADD, DEL, MODIFY
    }

    public static class Add extends RobotModifyEvent {
        public final SysRobot robot;

        public Add(Object source, SysRobot robot) {
            super(source);
            this.robot = robot;
        }

        @Override
        public ModifyAction type() {
            return ModifyAction.ADD;
        }
    }

    public static class Del extends RobotModifyEvent {
        public final long rNo;

        public Del(Object source, Long rNo) {
            super(source);
            // The boxed Long is unboxed into a primitive field, so passing null throws
            // NullPointerException during construction.
            this.rNo = rNo;
        }

        @Override
        public ModifyAction type() {
            return ModifyAction.DEL;
        }
    }

    public static class Modify extends RobotModifyEvent {
        public final SysRobot robot;

        public Modify(Object source, SysRobot robot) {
            super(source);
            this.robot = robot;
        }

        @Override
        public ModifyAction type() {
            return ModifyAction.MODIFY;
        }
    }

}
