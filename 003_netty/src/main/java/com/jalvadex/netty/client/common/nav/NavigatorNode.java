/*
 * Chains navigators into a multi-leg trip as a singly linked list. append links the next node and
 * sets the current navigator's arrival callback to plan the next leg, so each leg starts only
 * after the previous one arrives. start launches the first leg. whenAllArrived and
 * finallyActionForAll walk the chain to attach end-of-trip and cleanup actions, and pathFuture
 * joins every leg's predicted station list into one.
 */
package com.jalvadex.netty.client.common.nav;

import com.jalvadex.common.utils.collect.Lists;
import com.jalvadex.netty.client.common.ex.RoutePlanException;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NavigatorNode {

    private static final Logger log = LoggerFactory.getLogger(Navigator.NAV_LOG_TOPIC);

    NavigatorNode next;

    Navigator inner;

    Runnable finallyActionForAll = ()->{};

    private NavigatorNode(){

    }

    /**
     *  从当前节点启动导航链
     */
    public void start() {
        // planAndNav wraps every Exception in RoutePlanException after running whenCaughtEx. The
        // second catch is therefore reached only by an unchecked exception thrown from inside that
        // handler.
        try {
            inner.planAndNav();
        } catch (RoutePlanException e) {
            log.error("导航链异常中断", e);
        } catch (Exception e) {
            finallyActionForAll.run();
        }
    }

    /**
     * The new node has no next and an empty finallyActionForAll.
     */
    static NavigatorNode wrap(Navigator inner) {
        NavigatorNode nav = new NavigatorNode();
        nav.inner = inner;
        return nav;
    }

    /**
     * Returns the appended node so calls can chain, as in a.append(b).append(c). Call it before
     * whenAllArrived: whenArrived replaces the earlier callback, so appending to the tail
     * afterwards drops the whole-trip arrival action.
     */
    protected NavigatorNode append(NavigatorNode node) {
        this.next = node;
        inner.whenArrived(()->{
            try {
                this.next.inner.planAndNav();
            } catch (RoutePlanException e) {
                log.error("导航链异常中断", e);
            } catch (Exception e) {
                finallyActionForAll.run();
            }
        });
        return node;
    }

    public List<String> pathFuture() {
        // Legs are walked from this node onward. The lambda rethrows RoutePlanException unchecked
        // because stream lambdas cannot throw checked exceptions.
        List<String> list = Lists.seqUntilNull(this, NavigatorNode::getNext, Integer.MAX_VALUE).stream()
                .map(e->{
                    try {
                        List<String> l = e.inner.pathFuture();
                        // Each leg's first entry is dropped and this node's sName is put at the
                        // front. If each leg lists its start first, legs [A,B] and [B,C] give
                        // [A,B,C]. Each returned list must be mutable and non-empty.
                        l.remove(0);
                        return l;
                    } catch (RoutePlanException ex) {
                        throw new RuntimeException(ex);
                    }
                }).flatMap(Collection::stream).collect(Collectors.toList());
        list.add(0, inner.sName);
        return list;
    }

    /**
     * Only the tail node receives the action, and the loop walks the whole chain to find it.
     */
    public void whenAllArrived(Runnable action) {
        NavigatorNode t = this;
        do {
            /* 只配置尾端 */
            if(t.next == null) {
                t.inner.whenArrived(action);
            }
            t = t.next;
        } while (t != null);
    }

    /**
     * Every node stores the action for the catch paths in start and append. Middle legs run it on
     * an exception or failure. The tail installs it as finallyAction, so it also runs when the
     * tail arrives, fails or throws.
     */
    public void finallyActionForAll(Runnable action) {
        NavigatorNode t = this;
        do {
            /* 慎用... */
            t.finallyActionForAll = action;

            /* 尾端配置设置就位, 异常配置就位, 失败配置就位 */
            if(t.next == null) {
                t.inner.finallyAction(action);
            } else {
                t.inner.whenCaughtEx(e->action.run());
                t.inner.whenFailed(action);
            }
            t = t.next;
        } while (t != null);
    }

    public NavigatorNode getNext() {
        return next;
    }

    public Navigator getInner() {
        return inner;
    }

    public Runnable getFinallyActionForAll() {
        return finallyActionForAll;
    }
}
