/*
 * Computes shortest paths from one start node over an adjacency matrix with Dijkstra's algorithm
 * and reports them by node name. dijkstra and dijkstraList run the same selection and relaxation
 * loop over arrays sized by the constructor, record each node's predecessor in parent, and then
 * walk parents back to print every reached node's route. dijkstra ranks reached nodes through
 * sortMap and returns the target's distance. dijkstraList returns the route from the start to the
 * target. Both methods read and write the shared fields bests, distance and parent.
 */
package com.jalvadex.netty.client.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DijkstraPath {
    /**
     * len must be at least the node count passed later, because distance, points and routeList are
     * indexed by node position.
     */
    public DijkstraPath(int len){
        distance=   new int[len];
         bests=new HashSet<String>();
        distanceMap = new HashMap<String, Integer>();
         points = new String[len];
         // value starts as len and is replaced only when dijkstra finds the target among the
         // reached nodes.
         value = new Integer(len);
         routeList = new String[len];

    }
    double value;
    /**
     * distance 表示各节点到起点距离
     */
    int[] distance ;
    /**
     * bests 表示已经找到最短路径位置坐标
     */
    HashSet<String> bests ;
    /**
     * distanceMap 存储可到达目标点的距路径长度
     */
    HashMap<String, Integer> distanceMap ;
    /**
     * parent map 存储 当前节点的父节点
     * 6 5->6->7  10  表示 5到6 是路线，那么6节点的 父节点就是5
     *  String 当前节点
     *  第二个String 父节点
     */
    HashMap<String,String> parent =new HashMap<String, String>();

    /**
     * After dijkstra runs, points holds the reached node names nearest first, without the start
     * node.
     */
    String[] points ;
    /**
     * routeList holds the start-to-target route built by dijkstraList.
     */
    String[] routeList ;

    /**
     * indexOf 找出起点下标
     * @param array ["A","B","C","D","E"]
     * @param value  A
     * @return 下标，找不到返回 -1
     */
    public static int indexOf(String[] array, String value) {
        // Compares with equals, so a null element in array throws NullPointerException.
        for(int i = 0; i<array.length; i++) {
            if(array[i].equals(value) ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Dijkstra
     * @param graph 邻接矩阵，大于0表示可达
     * @param pointArray 节点名称
     * @param startD 起点
     * @param targetS 目标点
     * @return 起点到目标点的最短距离
     */
    public double dijkstra(int[][] graph, String[] pointArray, String startD,String targetS){

        //寻找起点下标

        int v=indexOf(pointArray,startD);
        //设置默认距离Integer为最大值

        for(int i=0;i<pointArray.length;i++){
            // Integer.MAX_VALUE marks a node as not yet reached.
            if(i==v) distance[i]=0;
            else{
                distance[i]=Integer.MAX_VALUE;
            }
        }
        while(true){
            int min=Integer.MAX_VALUE;
            int index=-1;
            // 可达距离的点

            for(int i =0; i<distance.length; i++) {
                // The test is strictly less than MAX_VALUE, so unreached nodes are never picked.
                // The loop therefore ends once only settled or unreachable nodes remain.
                if(distance[i]<min&&!bests.contains(pointArray[i])){
                    min=distance[i];
                    index=i;
                }
            }
            // 找不到就退出
            if(index==-1)
                break;
            // Once a node is settled, later relaxations can no longer change its distance or
            // parent.
            bests.add(pointArray[index]);

            for(int i=0;i<pointArray.length;i++){
                // Only positive matrix entries count as edges. The picked node's distance is
                // always finite here.
                if(graph[index][i]>0&&!bests.contains(pointArray[i])){
                    int new_dis=distance[index]+graph[index][i];
                    if(new_dis<distance[i]){
                        distance[i]= new_dis;
                        // Example with A-C of 1, C-B of 2 and A-B of 4: settling A sets B to 4
                        // with parent A, then settling C lowers B to 3 and makes C its parent.
                        parent.put(pointArray[i],pointArray[index]);
                    }
                }
            }
        }
        // 遍历找到可以到目标点的路径
        for(int i =0; i<pointArray.length; i++) {
            if(i!=v){
                System.out.println(i);
                if(distance[i]==Integer.MAX_VALUE){
                    System.out.println(pointArray[v]+"到"+pointArray[i]+"之间没有最短路径");
                }else{
                    ArrayList<String> path=new ArrayList();
                    // Follows parent links from node i back to the start, so path is reversed, for
                    // example [B, C, A].
                    String existParent=pointArray[i];
                    path.add(existParent);
                    while (existParent!=pointArray[v]){
                        existParent=parent.get(existParent);
                        path.add(existParent);
                    }
                    System.out.println(path);
                    // Printing from the end of path gives start-first order, here A->C->B.
                    for (int t=path.size()-1;t>=0;t--){
                        if(t!=0)
                            System.out.print(path.get(t)+"->");
                        else
                            System.out.println(path.get(t));
                    }
                    // Only reached nodes other than the start enter distanceMap.
                    distanceMap.put(pointArray[i],distance[i]);
                }
            }
        }
        // The sorted map iterates in ascending distance, so points is filled nearest first.
        Map<String, Integer> sortMap = sortMap(distanceMap);
        // 1 按距离排序后遍历
        List<Map.Entry<String, Integer>> entryList = new ArrayList<Map.Entry<String, Integer>>(sortMap.entrySet());
        for (int i = 0; i < entryList.size(); i++)
        {
            // 2 把名字赋值
            points[i] = entryList.get(i).getKey();

            // 3 记录目标点的距离
            if (points[i].equals(targetS)){
                // If the target has no entry, value keeps its earlier content.
                value = entryList.get(i).getValue();
            }

        }
        return value;
    }

    /**
     * Runs the same search and parent walk as dijkstra, but keeps the target's route instead of
     * its distance. If the target is never reached, routeList keeps the array it already held.
     */
    public String[] dijkstraList(int[][] graph, String[] pointArray, String startD,String targetS){

        //寻找起点下标

        int v=indexOf(pointArray,startD);
        //设置默认距离Integer为最大值

        for(int i=0;i<pointArray.length;i++){
            if(i==v) distance[i]=0;
            else{
                distance[i]=Integer.MAX_VALUE;
            }
        }
        while(true){
            int min=Integer.MAX_VALUE;
            int index=-1;
            // 可达距离的点

            for(int i =0; i<distance.length; i++) {
                if(distance[i]<min&&!bests.contains(pointArray[i])){
                    min=distance[i];
                    index=i;
                }
            }
            // 找不到就退出
            if(index==-1)
                break;
            bests.add(pointArray[index]);

            for(int i=0;i<pointArray.length;i++){
                if(graph[index][i]>0&&!bests.contains(pointArray[i])){
                    int new_dis=distance[index]+graph[index][i];
                    if(new_dis<distance[i]){
                        distance[i]= new_dis;
                        parent.put(pointArray[i],pointArray[index]);
                    }
                }
            }
        }
        // 遍历找到可以到目标点的路径
        for(int i =0; i<pointArray.length; i++) {
            if(i!=v){
                System.out.println(i);
                if(distance[i]==Integer.MAX_VALUE){
                    System.out.println(pointArray[v]+"到"+pointArray[i]+"之间没有最短路径");
                }else{
                    ArrayList<String> path=new ArrayList();
                    String existParent=pointArray[i];
                    path.add(existParent);
                    while (!existParent.equals(pointArray[v])){
                        existParent=parent.get(existParent);
                        path.add(existParent);
                    }
                    for (int t=path.size()-1;t>=0;t--){
                        // When this path ends at the target, routeList is rebuilt in
                        // start-to-target order, so [B, C, A] becomes [A, C, B]. This happens on
                        // each print step and gives the same array each time.
                        if(path.get(0).equals(targetS)){
                            routeList = new String[path.size()];
                            for (int k = 0; k < path.size(); k++)
                            {
                                // 从起点到目标点顺序写入路线
                                routeList[k] = path.get(path.size()-k-1);
                            }
                            System.out.println(routeList);
                        }
                        if(t!=0)
                            System.out.print(path.get(t)+"->");
                        else
                        {
                            System.out.println(path.get(t));
                        }
                    }

                }
            }
        }

        return routeList;
    }

    /**
     * Copies the entries into a list, sorts it by value, and reinserts them into a LinkedHashMap,
     * which keeps that insertion order when iterated.
     */
    public static Map<String, Integer> sortMap(Map<String, Integer> map)
    {
        // 1 转存List
        List<Map.Entry<String, Integer>> entryList = new ArrayList<Map.Entry<String, Integer>>(map.entrySet());

        // 2 排序
        Collections.sort(entryList, new Comparator<Map.Entry<String, Integer>>()
        {

            public int compare(Map.Entry<String, Integer> arg0, Map.Entry<String, Integer> arg1)
            {


                // A negative result puts arg0 first, so the smallest distance comes first.
                return arg0.getValue() - arg1.getValue();

            }
        });

        // 3 返回
        LinkedHashMap<String, Integer> linkedHashMap = new LinkedHashMap<String, Integer>();

        for (Map.Entry<String, Integer> e : entryList)
        {
            linkedHashMap.put(e.getKey(), e.getValue());
        }
        return linkedHashMap;
    }

}
