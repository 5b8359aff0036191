/*
 * Mutable holder for an int array, a BigDecimal cost and a depth. Equality and hashing cover all
 * three fields, so two instances with the same contents compare equal and can serve as the same
 * hash key.
 */
package com.jalvadex.netty.client.common.ctx;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * 父节点信息
 */
class PlanNode {
    /**
     * The constructor and the setter store the array by reference, so changing its contents later
     * changes the results of equals and hashCode, for example while the node sits in a HashSet.
     */
    private int[] usedRobot;
    private BigDecimal usedCost;
    private int deep;

    public PlanNode(int[] usedRobot, BigDecimal usedCost, int deep) {
        this.usedRobot = usedRobot;
        this.usedCost = usedCost;
        this.deep = deep;
    }

    public int[] getUsedRobot() {
        return usedRobot;
    }

    public BigDecimal getUsedCost() {
        return usedCost;
    }

    public int getDeep() {
        return deep;
    }

    public void setUsedRobot(int[] usedRobot) {
        this.usedRobot = usedRobot;
    }

    public void setUsedCost(BigDecimal usedCost) {
        this.usedCost = usedCost;
    }

    public void setDeep(int deep) {
        this.deep = deep;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof PlanNode)) return false;
        final PlanNode other = (PlanNode) o;
        if (!other.canEqual(this)) return false;
        if (this.getDeep() != other.getDeep()) return false;
        // Compares the arrays element by element, so two separate arrays holding {1,2} count as
        // equal.
        if (!java.util.Arrays.equals(this.getUsedRobot(), other.getUsedRobot())) return false;
        final Object this$usedCost = this.getUsedCost();
        final Object other$usedCost = other.getUsedCost();
        // BigDecimal.equals also compares scale, so nodes whose costs are 1.0 and 1.00 are not
        // equal.
        if (this$usedCost == null ? other$usedCost != null : !this$usedCost.equals(other$usedCost)) return false;
        return true;
    }

    /**
     * Each side must accept the other, so a subclass that overrides this can refuse equality with
     * plain instances.
     */
    protected boolean canEqual(Object other) {
        return other instanceof PlanNode;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getDeep();
        result = result * PRIME + java.util.Arrays.hashCode(this.getUsedRobot());
        final Object $usedCost = this.getUsedCost();
        // A null cost adds the constant 43, so hashCode still works when usedCost is unset.
        result = result * PRIME + ($usedCost == null ? 43 : $usedCost.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "PlanNode(usedRobot=" + java.util.Arrays.toString(this.getUsedRobot()) + ", usedCost=" + this.getUsedCost() + ", deep=" + this.getDeep() + ")";
    }
}
