/*
 * Reads the start and destination station and project from a task's JSON message, and checks that
 * all four are present. Also moves a task's status code one step forward and saves it, and orders
 * tasks by creation time, then by task number. Every field lookup parses the message again through
 * taskMsg, so ensureMsg parses it up to four times.
 */
package com.jalvadex.netty.client.common.task;

import com.jalvadex.common.utils.BeanProvider;
import com.jalvadex.common.utils.jackson.JacksonHelper;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.mapper.SysTaskMapper;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskHelper {
    private static final Logger log=LoggerFactory.getLogger("task_status");

    //获取任务对象的json 若拿不到就返回空
    public static Optional<JsonNode> taskMsg(SysTask task){
        // A null task or a blank message gives empty without parsing; otherwise the result is
        // whatever JacksonHelper.toJson returns.
        return task ==null||StringUtils.isBlank(task.getTaskMsg())? Optional.empty(): JacksonHelper.toJson(task.getTaskMsg());
    }

    public static Optional<String> startStation(SysTask task){
        // A missing start or station key gives empty, because JsonNode.get returns null and
        // Optional.map turns null into empty; an empty string is also turned into empty, so
        // {"start":{"station":""}} yields nothing while {"start":{"station":"S1"}} yields S1.
        return taskMsg(task).map(json->json.get("start")).map(start->start.get("station")).map(JsonNode::asText)
                .map(text->text.isEmpty()? null:text);
    }

    public static String requireStartStation(SysTask task){
        // The exception message names the task number, or null when the task itself is null.
        return startStation(task).orElseThrow(()-> new IllegalArgumentException(String.format("任务%s无startStation信息", task==null? null:task.getTaskNo())));
    }

    public static Optional<String> destStation(SysTask task){
        // Same lookup as startStation, but under the destination object.
        return taskMsg(task).map(json->json.get("destination")).map(start->start.get("station")).map(JsonNode::asText)
                .map(text->text.isEmpty()? null:text);
    }

    public static Optional<String> startProject(SysTask task){
        return taskMsg(task).map(json->json.get("start")).map(start->start.get("project")).map(JsonNode::asText)
                .map(text->text.isEmpty()? null:text);
    }

    public static Optional<String> destProject(SysTask task){
        return taskMsg(task).map(json->json.get("destination")).map(start->start.get("project")).map(JsonNode::asText)
                .map(text->text.isEmpty()? null:text);
    }
    //读取task状态并将其置为下一状态
    public static void toNextStatus(SysTask task){
        // Each call applies one step: 2 to 10, 11 to 15, 15 to 12, 12 to 13, 14 to 20; any other
        // status, such as 10 or 13, stays as it is. A task at 11 therefore reaches 13 after three
        // calls.
        long s= task.getTaskStatus();
        if(s==2) s=10;
        else if(s==11) s=15;
        else if(s==15) s=12;
        else if(s==12) s=13;
        else if(s==14) s=20;
        task.setTaskStatus(s);
        // The task is written back through the SysTaskMapper bean even when its status did not
        // change.
        BeanProvider.getBean(SysTaskMapper.class).updateSysTask(task);
    }

    /**
     * Checks run in order and the first failure throws, so the message names only the first
     * missing field.
     */
    public static void ensureMsg(SysTask task) throws IllegalArgumentException{
        if(task ==null) {
            throw new IllegalArgumentException("非法任务对象:任务对象自身为空");
        }
        if(StringUtils.isBlank(task.getTaskMsg())) {
            throw new IllegalArgumentException("非法任务对象:taskMsg为空");
        }

        // An empty station string counts as absent, because startStation maps it to empty.
        if(!startStation(task).isPresent()) {
            throw new IllegalArgumentException("非法任务对象:startStation为空");
        }
        if(!startProject(task).isPresent()) {
            throw new IllegalArgumentException("非法任务对象:startProject为空");
        }
        if(!destStation(task).isPresent()) {
            throw new IllegalArgumentException("非法任务对象:destStation为空");
        }
        if(!destProject(task).isPresent()) {
            throw new IllegalArgumentException("非法任务对象:destProject为空");
        }

    }
    //按创建时间排序后取列表中的前几个
    public static List<SysTask> topOfCreateTime(List<SysTask> tasks,int size){
        // Both sort keys must be non-null, since Comparator.comparing throws NullPointerException
        // on a null key, and a negative size makes limit throw. For example, five tasks with size
        // 3 give the three oldest, with ties broken by task number.
        tasks=tasks.stream()
                .sorted(Comparator.comparing(SysTask::getCreateTime)
                        .thenComparing(SysTask::getTaskNo))
                .limit(Math.min(size,tasks.size()))
                .collect(Collectors.toList());
        // A new list is returned; the caller's list keeps its order because only the parameter is
        // reassigned.
        return tasks;
    }
    //按创建时间和任务号排序
    public static List<SysTask> sorted(List<SysTask> tasks){
        // Same ordering as topOfCreateTime, without the size cap.
        return tasks.stream()
                .sorted(Comparator.comparing(SysTask::getCreateTime)
                        .thenComparing(SysTask::getTaskNo))
                .collect(Collectors.toList());
    }
}
