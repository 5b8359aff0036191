/*
 * Checks DStar on a five-node cost matrix in which X marks a missing edge. Planning must return
 * the cheapest route, or an empty list when the goal can't be reached, and runLoop must walk the
 * plan. It goes round an edge the callback refuses, and returns false once no way is left.
 */
package com.jalvadex.netty.client.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class DStarTest {

    /**
     * Integer.MAX_VALUE in the matrix means there is no edge between the two nodes.
     */
    private static final int X = Integer.MAX_VALUE;

    // 0 -> 1 -> 3 costs 2, 0 -> 2 -> 3 costs 10, 3 -> 4 costs 1; nothing leads back
    private static int[][] costs() {
        return new int[][]{
                {X, 1, 5, X, X},
                {X, X, X, 1, X},
                {X, X, X, 5, X},
                {X, X, X, X, 1},
                {X, X, X, X, X},
        };
    }

    @Test
    void plansTheCheapestPath() {
        assertEquals(Arrays.asList(0, 1, 3, 4), new DStar(costs()).planAndGetPointsIndexes(0, 4));
        assertTrue(new DStar(costs()).planAndGetPointsIndexes(4, 0).isEmpty());
    }

    @Test
    void goesRoundARefusedEdgeAndStopsWhenNoWayIsLeft() {
        DStar dStar = new DStar(costs());
        dStar.planAndGetPointsIndexes(0, 4);
        List<Integer> visited = new ArrayList<>();
        assertTrue(dStar.runLoop(0, (x, y) -> {
            if (x == 0 && y == 1) {
                return false;
            }
            visited.add(y);
            return true;
        }));
        // Refusing 0 -> 1 forces the detour 0 -> 2 -> 3 -> 4, which costs 11 instead of 3, and the
        // callback records each node entered.
        assertEquals(Arrays.asList(2, 3, 4), visited);

        dStar.planAndGetPointsIndexes(0, 4);
        // Every path to 4 passes through 3, so refusing each step into 3 leaves no way and runLoop
        // returns false.
        assertFalse(dStar.runLoop(0, (x, y) -> y != 3));
    }
}
