/*
 * Search node for route's assignment search: usedRobot gives each robot index its task index or
 * -1, usedCost sums route lengths, and deep is the last task level handled.
 */
package com.jalvadex.netty.client.common.dispatch;

import java.math.BigDecimal;

import lombok.Data;

@Data
class PlanNode {

    private int[] usedRobot;

    private BigDecimal usedCost;

    private int deep;

    public PlanNode(int[] usedRobot, BigDecimal usedCost, int deep) {
        this.usedRobot = usedRobot;
        this.usedCost = usedCost;
        this.deep = deep;
    }
}
