/*
 * Edits JSON text by dotted path, following the same steps as JacksonHelper.tryModifyAt and
 * deepGetFatherNodes but with its own ObjectMapper. tryModifyAt parses the string, collects the
 * parent nodes for every segment but the last, rewrites the last segment in each parent and
 * serializes the tree back. Input that cannot be parsed comes back unchanged.
 */
package com.jalvadex.common.utils.jackson;

import com.jalvadex.common.utils.collect.Lists;
import com.jalvadex.common.utils.fun.LambdaExWrapper;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * @Classname JacksonProcessor
 * @Filename JacksonProcessor
 * @Description jackson 的工具帮助类
 */
public class JacksonProcessor {


    /**
     * Separate from JacksonHelper.OBJECT_MAPPER, so configuring one does not affect the other.
     */
    public  static final ObjectMapper OBJECT_MAPPER=new ObjectMapper();



    // region json 修改
    /**
     * 尝试通过 json 的 jsonPath 来修改 json 字符串，将目标位置替换为固定的覆盖值
     *
     * @param jsonStr  json 的 json 字符串
     * @param deepPath 深层次路径
     * @param coverValue 覆盖值
     * @return {@link String} 修改后 {@code json} 字符串
     */
    public static String tryModifyAt(String jsonStr, String deepPath, Object coverValue){
        // Every match gets the same coverValue, whatever it held before.
        return tryModifyAt(jsonStr, deepPath, n -> coverValue);
    }

    /**
     * 尝试通过 json 的 jsonPath 来修改 json 字符串
     *
     * @param jsonStr   json 的 json 字符串
     * @param deepPath  深层次路径
     * @param modifier  根据原始值计算出来的具体值
     * @return {@link String} 修改后 {@code json} 字符串
     */
    public static String tryModifyAt(String jsonStr, String deepPath, Function<JsonNode, ?> modifier) {
        JsonNode originalJsonNode=null;
        try {
            // If this throws, originalJsonNode stays null and the input string is returned
            // unchanged.
            originalJsonNode = OBJECT_MAPPER.readTree(jsonStr);
            List<JsonNode> father=deepGetFatherNodes(originalJsonNode,deepPath);
            // The target is the segment after the last dot. For example, $.list[2] gives the
            // parents [root], because the $ segment is skipped, and the target list[2].
            String targetFiled=deepPath.substring(deepPath.lastIndexOf(".")+1);
            // A blank target means no edit, but the parsed tree is still serialized on return.
            if(StringUtils.isNoneBlank(targetFiled)){
                int arrayMark=targetFiled.indexOf("[");
                switch (arrayMark){
                    case -1:
                        // Each parent must be an ObjectNode because of the cast. putPOJO stores
                        // the modifier's value without converting it to a tree.
                        father.forEach(n->{

                            Object coverValue=modifier.apply(n.get(targetFiled));
                            ((ObjectNode) n).putPOJO(targetFiled, coverValue);
                        });
                        break;
                    default:
                        // 匹配[]
                        String targetFiledName=targetFiled.substring(0,arrayMark);
                        Stream<JsonNode> targetFiledStream=father
                                .stream()
                                // 按照 targetFiledName 获取对应的 jsonNode 节点，如果得到的是 null，则跳过
                                .map(n->n.get(targetFiledName))
                                // 只保留数组节点
                                .filter(n->n!=null&&n.isArray());
                        // Takes the text between [ and the final character: list[*] gives * and
                        // list[2] gives 2.
                        String arrayParam=targetFiled.substring(arrayMark+1,targetFiled.length()-1);
                        switch (arrayParam){
                            case "*":
                                targetFiledStream.forEach(n->{
                                    ArrayNode an=(ArrayNode)n;
                                    for(int i=0;i< n.size();i++){
                                        Object coverValue=modifier.apply(n.get(i));
                                        // valueToTree turns the result into a JsonNode before it
                                        // replaces element i.
                                        an.set(i,OBJECT_MAPPER.valueToTree(coverValue));
                                    }
                                });
                                break;
                            default:
                                targetFiledStream.forEach(n->{
                                    ArrayNode an=(ArrayNode)n;
                                    // The index must exist in each matched array, because the
                                    // modifier would receive null for a missing element and
                                    // ArrayNode.set rejects an index outside the array. A
                                    // non-numeric index makes parseInt throw NumberFormatException
                                    // to the caller.
                                    int coverIndex=Integer.parseInt(arrayParam);
                                    Object coverValue=modifier.apply(n.get(coverIndex));
                                    an.set(Integer.parseInt(arrayParam),OBJECT_MAPPER.valueToTree(coverValue));
                                });
                                break;
                        }

                        break;
                }
            }

        } catch (JsonProcessingException e) {
            // ignore
        }
        return originalJsonNode==null?jsonStr:originalJsonNode.toString();
    }

    /**
     * Returns the nodes the last segment applies to, starting from the root. Each earlier segment
     * either moves to a named child, is skipped when it ends in $, or, when it has [..], moves to
     * the named field (unless the name is $) and expands arrays to all elements for * or to the
     * one given index. Missing fields, non-array nodes and out-of-range indices drop out through
     * the nonNull filters.
     */
    public static  List<JsonNode> deepGetFatherNodes(JsonNode jNode,String deepPath){
        Stream<JsonNode> nodeStream= Lists.of(jNode).stream();
        String[] paths=deepPath.split("\\.");
        // Stops before the last segment, so a path without dots returns just the root.
        for(int d=0;d<paths.length-1;d++){
            int arrayMark=paths[d].indexOf("[");
            String fieldName=paths[d];
            switch (arrayMark){
                case -1:
                    // 未发现
                    if(fieldName.endsWith("$")){
                        continue;
                    }
                    nodeStream=nodeStream.map(n->n.get(fieldName)).filter(Objects::nonNull);
                    break;
                default:
                    String filedTrueName=fieldName.substring(0,arrayMark);
                    String arrayParam=fieldName.substring(arrayMark+1,fieldName.length()-1);

                    // 字段名为$时不取子节点
                    if(!filedTrueName.equals("$")){
                        nodeStream=nodeStream.map(n->n.get(filedTrueName)).filter(Objects::nonNull);
                    }
                    // The stream is lazy, so this runs during collect. A NumberFormatException
                    // from a bad index is not a JsonProcessingException, so it comes out of wrap
                    // as an IllegalStateException that wraps it.
                    Function<JsonNode,Stream<JsonNode>> flatmapFun= LambdaExWrapper.<JsonNode,Stream<JsonNode>,JsonProcessingException>
                            wrap(n->{
                                Stream<JsonNode> s=Stream.empty();
                                if(n.isArray()){
                                    JsonNode[] items;
                                    if(arrayParam.equals("*")){
                                        items=new JsonNode[n.size()];
                                        for (int i = 0; i < items.length; i++) {
                                            items[i]=n.get(i);
                                        }
                                    }else{
                                        items=new JsonNode[1];
                                        // ArrayNode.get gives null outside the array's bounds, and
                                        // the filter after flatMap removes it.
                                        items[0]=n.get(Integer.parseInt(arrayParam));
                                    }
                                    s=Stream.of(items);
                                }
                                return s;
                            },JsonProcessingException.class);
                    nodeStream=nodeStream.flatMap(flatmapFun).filter(Objects::nonNull);
                    break;
            }
        }
        return nodeStream.collect(Collectors.toList());
    }





    // endregion




}
