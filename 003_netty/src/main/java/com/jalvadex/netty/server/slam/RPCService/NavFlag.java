package com.jalvadex.netty.server.slam.RPCService;

import com.jalvadex.common.utils.Tuple2;
import com.jalvadex.netty.client.common.dispatch.BezierUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps the route and pause index in one immutable pair so both are read and replaced atomically.
 */
class NavFlag
{
    /**
     * 模拟导航结构
     * 第一个元素：模拟的导航数据，首次加载时为null
     * 第二个元素：导航暂停时的帧下标，未暂停时为null
     * 两者通过CAS一起更新
     */
    private final AtomicReference<Tuple2
            /*List<BezierUtil.NavGoalViewFrame> 模拟的导航数据*/
            /*Integer                           模拟的导航暂停时的index*/
            <List<BezierUtil.NavGoalViewFrame>,Integer>
            > biTuple = new AtomicReference<>(Tuple2.of(null, null));

    /**
     * null until the first successful setNavGoal.
     */
    public List<BezierUtil.NavGoalViewFrame> lastNavView(){
        return biTuple.get().first;
    }

    public boolean lastNavView(List<BezierUtil.NavGoalViewFrame> view){
        Tuple2<List<BezierUtil.NavGoalViewFrame>, Integer> now = biTuple.get();
        // compareAndSet compares by reference with the pair just read, so a concurrent change to
        // either element makes this return false with no retry. A paused robot stays paused at the
        // new route's first frame, where it stands.
        Tuple2<List<BezierUtil.NavGoalViewFrame>, Integer> future = now.second == null ? now.first(view) : Tuple2.of(view, 0);
        return biTuple.compareAndSet(now, future);
    }

    /**
     * 暂停时的帧下标，未暂停时为null
     */
    public Integer pauseAt(){
        return biTuple.get().second;
    }

    /**
     * Passing null clears the pause; the route is kept.
     */
    public boolean pauseAt(Integer at){
        Tuple2<List<BezierUtil.NavGoalViewFrame>, Integer> now = biTuple.get();
        Tuple2<List<BezierUtil.NavGoalViewFrame>, Integer> future = now.second(at);
        return biTuple.compareAndSet(now, future);
    }
}
