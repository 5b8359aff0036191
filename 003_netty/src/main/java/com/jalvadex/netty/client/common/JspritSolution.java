/*
 * Assigns robot tasks using the jsprit vehicle routing library and returns the best solution found
 * as a string array. Station names become the ids and locations of jobs and vehicles, and
 * RouteUtils.getRoute gives the distance for each pair of names. Both methods take the same steps
 * in order: define one vehicle type, add jobs and vehicles, fill the cost matrix keyed by the
 * names used as location ids, build the problem, search, then read the routes of Solutions.bestOf.
 * getVRPSolution uses one service per station and an unlimited fleet. getVRPSolutionShipment uses
 * a pickup and a delivery per index with a finite fleet.
 */
package com.jalvadex.netty.client.common;

import com.jalvadex.common.utils.StringUtils;
import com.graphhopper.jsprit.core.algorithm.VehicleRoutingAlgorithm;
import com.graphhopper.jsprit.core.algorithm.box.Jsprit;
import com.graphhopper.jsprit.core.problem.Location;
import com.graphhopper.jsprit.core.problem.VehicleRoutingProblem;
import com.graphhopper.jsprit.core.problem.cost.VehicleRoutingTransportCosts;
import com.graphhopper.jsprit.core.problem.job.Delivery;
import com.graphhopper.jsprit.core.problem.job.Pickup;
import com.graphhopper.jsprit.core.problem.job.Service;
import com.graphhopper.jsprit.core.problem.solution.VehicleRoutingProblemSolution;
import com.graphhopper.jsprit.core.problem.solution.route.VehicleRoute;
import com.graphhopper.jsprit.core.problem.solution.route.activity.TourActivity;
import com.graphhopper.jsprit.core.problem.vehicle.VehicleImpl;
import com.graphhopper.jsprit.core.problem.vehicle.VehicleType;
import com.graphhopper.jsprit.core.problem.vehicle.VehicleTypeImpl;
import com.graphhopper.jsprit.core.util.Solutions;
import com.graphhopper.jsprit.core.util.VehicleRoutingTransportCostsMatrix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds only static methods, and each call builds and solves its own problem, so calls share no
 * data.
 */
public class JspritSolution {
    /**
     * Returns pairs of vehicle id and job id in route order. Each string in both arrays is both an
     * id and a location id, so the matrix can only give distances between names that appear in
     * these arrays.
     */
    public static String[] getVRPSolution(String[] serviceList, String[] vehicleList) throws IOException {
        // 距离或代价矩阵构建器，这个工具的作用主要是能够让两点之间的距离或代价具有方向性
        VehicleRoutingTransportCostsMatrix.Builder costMatrixBuilder = VehicleRoutingTransportCostsMatrix.Builder.newInstance(true);

        // 构建一个车型
        VehicleTypeImpl impl = VehicleTypeImpl.Builder.newInstance("type")
                .addCapacityDimension(0, 1)
                .setCostPerDistance(1)
                .setCostPerTime(2)
                .build();

        // 构建VRP问题
        final VehicleRoutingProblem.Builder vrpBuilder = VehicleRoutingProblem.Builder.newInstance();

        // 把需求添加到问题中
        for (int i = 0; i < serviceList.length; i++) {
            // Each service has size 1 in dimension 0 and the vehicle type has capacity 1 there.
            // The load constraint therefore allows at most one service per route, which is why the
            // result array holds two slots per route.
            Service job = Service.Builder.newInstance(serviceList[i])
                    .addSizeDimension(0, 1)
                    .setLocation(Location.newInstance(serviceList[i])).build();
            vrpBuilder.addJob(job);
        }

        // 把车辆添加到问题中
        for (int i = 0; i < vehicleList.length; i++) {
            // The vehicle id is also its start location id, so the matrix entries keyed by
            // vehicleList names are distances from each vehicle's start.
            VehicleImpl vehicle = VehicleImpl.Builder.newInstance(vehicleList[i]).setStartLocation(Location.newInstance(vehicleList[i])).setType(impl).build();
            vrpBuilder.addVehicle(vehicle);
        }

        // 从车辆到需求点的连接
        for (int i = 0; i < vehicleList.length; i++) {
            // Adds an entry from each vehicle start to each service. Because the matrix is
            // symmetric, these entries also cover the way back.
            for (int j = 0; j < serviceList.length; j++) {
                costMatrixBuilder.addTransportDistance(vehicleList[i], serviceList[j], RouteUtils.getRoute(vehicleList[i], serviceList[j]));
            }
        }

        // 从需求点到需求点的连接
        for (int i = 0; i < serviceList.length; i++) {
            // The matrix builder was created with true, which jsprit treats as symmetric, so each
            // unordered pair is entered once and serves both directions; that is why j starts at
            // i. Identical names are skipped, so no self-distance is entered.
            for (int j = i; j < serviceList.length; j++) {
                if (!serviceList[i].equals(serviceList[j])) {
                    costMatrixBuilder.addTransportDistance(serviceList[i], serviceList[j], RouteUtils.getRoute(serviceList[i], serviceList[j]));
                }
            }
        }

        //build the matrix
        final VehicleRoutingTransportCosts costMatrix = costMatrixBuilder.build();

        // INFINITE lets jsprit use as many copies of each vehicle as it needs, so the number of
        // routes is not capped by vehicleList.length.
        final VehicleRoutingProblem problem = vrpBuilder.setFleetSize(VehicleRoutingProblem.FleetSize.INFINITE).setRoutingCost(costMatrix).build();

        // 使用算法进行计算
        final VehicleRoutingAlgorithm algorithm = Jsprit.createAlgorithm(problem);
        // searchSolutions runs jsprit's default search on the calling thread and returns the
        // solutions it kept. Solutions.bestOf then picks the cheapest of them.
        final Collection<VehicleRoutingProblemSolution> solutions = algorithm.searchSolutions();

        // 获取最好的计算结果并解析
        final VehicleRoutingProblemSolution bestSolution = Solutions.bestOf(solutions);
        // The routes are copied into a list so their count is known before the array is sized.
        final List<VehicleRoute> list = new ArrayList<VehicleRoute>(bestSolution.getRoutes());

        // 这个数组存放了计算结果
        String[] bestRoutes = new String[list.size() * 2];

        // 获得求解的结果
        int i = 0;
        // Each activity writes a pair at i and i+1, and i then advances by 2. Example: routes V1
        // serving S2 and V2 serving S1 give V1, S2, V2, S1. Any activity that is not a job
        // activity is recorded as "-".
        for (final VehicleRoute route : list) {
            for (final TourActivity act : route.getActivities()) {
                final String jobId;
                if (act instanceof TourActivity.JobActivity) {
                    jobId = ((TourActivity.JobActivity) act).getJob().getId();
                } else jobId = "-";
                System.out.println(route.getVehicle().getId());
                System.out.println(jobId);
                bestRoutes[i] = route.getVehicle().getId();
                bestRoutes[i + 1] = jobId;
                i += 2;
            }
        }
        return bestRoutes;
    }

    /**
     * Index i pairs startList[i] with destList[i], so destList must be at least as long as
     * startList. Returns three slots per route: the vehicle id and two job names with their index
     * suffix removed.
     */
    public static String[] getVRPSolutionShipment(String[] startList, String[] destList, String[] vehicleList) {
        // 距离或代价矩阵构建器，这个工具的作用主要是能够让两点之间的距离或代价具有方向性
        VehicleRoutingTransportCostsMatrix.Builder costMatrixBuilder = VehicleRoutingTransportCostsMatrix.Builder.newInstance(true);

        // 构建一个车型
        VehicleTypeImpl impl = VehicleTypeImpl.Builder.newInstance("type")
                .addCapacityDimension(0, 1)
                .setCostPerDistance(1)
                .setCostPerTime(2)
                .build();

        // 构建VRP问题
        final VehicleRoutingProblem.Builder vrpBuilder = VehicleRoutingProblem.Builder.newInstance();

        // 把需求添加到问题中
        for (int i = 0; i < startList.length; i++) {
            // Appending the index after a "#" keeps job ids unique when a station repeats. For
            // example, startList ["P","P"] gives "P#0" and "P#1".
            Pickup pickup = Pickup.Builder.newInstance(startList[i]+"#"+i)
                    .addSizeDimension(0, 1)
                    .setLocation(Location.newInstance(startList[i])).build();
            // The delivery id uses the destination name with the same index suffix, so once the
            // suffix is removed it reads as the destination station.
            Delivery delivery = Delivery.Builder.newInstance(destList[i]+"#"+i)
                    .addSizeDimension(0, 1)
                    .setLocation(Location.newInstance(startList[i])).build();
            // The pair goes in as two separate jobs. Nothing in the problem links a pickup to its
            // delivery or fixes their order.
            vrpBuilder.addJob(pickup).addJob(delivery);
        }

        // 把车辆添加到问题中
        for (int i = 0; i < vehicleList.length; i++) {
            VehicleImpl vehicle = VehicleImpl.Builder.newInstance(vehicleList[i]).setStartLocation(Location.newInstance(vehicleList[i])).setType(impl).build();
            vrpBuilder.addVehicle(vehicle);
        }

        // 从车辆到需求点的连接
        for (int i = 0; i < vehicleList.length; i++) {
            // Adds entries from each vehicle start to both ends of every pair.
            for (int j = 0; j < startList.length; j++) {
                costMatrixBuilder.addTransportDistance(vehicleList[i], startList[j], RouteUtils.getRoute(vehicleList[i], startList[j]));
                costMatrixBuilder.addTransportDistance(vehicleList[i], destList[j], RouteUtils.getRoute(vehicleList[i], destList[j]));
            }
        }

        // 从起始点到起始点的连接
        for (int i = 0; i < startList.length; i++) {
            // Uses the same symmetric pattern as the service method: each unordered pair of start
            // names is entered once, and identical names are skipped.
            for (int j = i; j < startList.length; j++) {
                if (!startList[i].equals(startList[j])) {
                    costMatrixBuilder.addTransportDistance(startList[i], startList[j], RouteUtils.getRoute(startList[i], startList[j]));
                }
            }
        }

        // 从目的点到目的点的连接
        for (int i = 0; i < destList.length; i++) {
            for (int j = i; j < destList.length; j++) {
                if (!destList[i].equals(destList[j])) {
                    costMatrixBuilder.addTransportDistance(destList[i], destList[j], RouteUtils.getRoute(destList[i], destList[j]));
                }
            }
        }

        // 从目的点到起始点的连接
        for (int i = 0; i < destList.length; i++) {
            for (int j = i; j < startList.length; j++) {
                if (!destList[i].equals(startList[j])) {
                    costMatrixBuilder.addTransportDistance(destList[i], startList[j], RouteUtils.getRoute(destList[i], startList[j]));
                }
            }
        }


        //build the matrix
        final VehicleRoutingTransportCosts costMatrix = costMatrixBuilder.build();

        // FINITE uses each listed vehicle at most once, so there are at most vehicleList.length
        // routes.
        final VehicleRoutingProblem problem = vrpBuilder.setFleetSize(VehicleRoutingProblem.FleetSize.FINITE).setRoutingCost(costMatrix).build();

        // 使用算法进行计算
        final VehicleRoutingAlgorithm algorithm = Jsprit.createAlgorithm(problem);
        final Collection<VehicleRoutingProblemSolution> solutions = algorithm.searchSolutions();

        // 获取最好的计算结果并解析
        final VehicleRoutingProblemSolution bestSolution = Solutions.bestOf(solutions);
        final List<VehicleRoute> list = new ArrayList<VehicleRoute>(bestSolution.getRoutes());
        // jobIdList gets two slots per route and collects the trimmed ids of every activity in
        // visit order.
        String[] bestRoutes = new String[list.size() * 3];
        String[] jobIdList = new String[list.size() * 2];

        // 解析输出
        int i = 0;
        // i runs over jobIdList across all routes. j is the first bestRoutes slot of the current
        // route and advances by 3. k is the jobIdList index of the current route's first job.
        int j = 0;
        int k = 0;
        for (final VehicleRoute route : list) {
            for (final TourActivity act : route.getActivities()) {
                String jobId;
                if (act instanceof TourActivity.JobActivity) {
                    jobId = ((TourActivity.JobActivity) act).getJob().getId();
                } else jobId = "-";
                // 去掉添加任务时拼接在末尾的序号
                jobId = StringUtils.substringBeforeLast(jobId,"#");
                jobIdList[i] = jobId;
                i++;
            }
            bestRoutes[j] = route.getVehicle().getId();
            // The route's second job goes into slot j+1 and its first into j+2. A route of vehicle
            // "A" doing "P#0" then "D#0" gives "A", "D", "P". A route with a single job leaves
            // slot j+1 empty.
            bestRoutes[j + 2] = jobIdList[k];
            bestRoutes[j + 1] = jobIdList[k + 1];
            // k jumps to where the next route's jobs begin in jobIdList.
            k = i;
            j += 3;
        }
        return bestRoutes;
    }
}
