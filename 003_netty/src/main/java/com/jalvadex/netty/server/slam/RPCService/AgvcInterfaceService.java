/*
 * Declares the RPC method set as a template in which every method throws
 * UnsupportedOperationException. The working versions with the same names and parameters are in
 * AgvcInterfaceServiceLocal. Implementing the empty RPCService interface lets this class be used
 * wherever an RPCService is expected.
 */
package com.jalvadex.netty.server.slam.RPCService;

import com.jalvadex.netty.server.slam.entity.NavGoalType;
import com.jalvadex.netty.server.slam.entity.NavInfo;
import com.jalvadex.netty.server.slam.entity.Pose2d;
import com.jalvadex.netty.server.slam.entity.RunningInfo;

/**
 * RPC服务模板，每个服务对应一个方法，实际实现在AgvcInterfaceServiceLocal
 */
public class AgvcInterfaceService implements RPCService
{
    public RunningInfo getRunningInfo(){throw new UnsupportedOperationException("method implements in AgvInterfaceServiceLocal");}

    public Pose2d getAgvCurrentPose(){throw new UnsupportedOperationException("method implements in AgvInterfaceServiceLocal");}

    /**
     * Each stub throws at once, so a caller that reaches this class fails at call time and never
     * gets a default value back.
     */
    public int setNavGoal(NavGoalType goal){throw new UnsupportedOperationException("method implements in AgvInterfaceServiceLocal");}

    public NavInfo getNavInfo(){throw new UnsupportedOperationException("method implements in AgvInterfaceServiceLocal");}

    public int login(String userName, String passwd){throw new UnsupportedOperationException("method implements in AgvInterfaceServiceLocal");}

    public int setPriority(String name, String ip){throw new UnsupportedOperationException("method implements in AgvInterfaceServiceLocal");};

    public int releasePriority(){throw new UnsupportedOperationException("method implements in AgvInterfaceServiceLocal");}

    public int pauseAgvSpeed()
    {
        throw new UnsupportedOperationException("method implements in AgvInterfaceServiceLocal");
    }


    public int resumeAgvSpeed()
    {
        throw new UnsupportedOperationException("method implements in AgvInterfaceServiceLocal");
    }

}
