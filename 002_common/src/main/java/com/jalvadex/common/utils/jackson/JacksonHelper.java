/*
 * Jackson utilities built on one shared ObjectMapper: parsing into JsonNode trees, null-safe reads
 * with defaults, the LinkedGetNode chain for nested lookups, and edits by dotted path. tryModifyAt
 * parses the string, asks deepGetFatherNodes for every node that holds the path's last segment,
 * overwrites that segment in each one, and serializes the tree back. Failures give an empty
 * Optional, a default value or the unchanged input rather than an exception.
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
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * @Classname JacksonHelper
 * @Filename JacksonHelper
 * @Description jackson 的工具帮助类
 */
public class JacksonHelper {


    /**
     * ObjectMapper is thread-safe once configured, so one instance serves every static method
     * here, and changing its configuration affects all of them.
     */
    public  static final ObjectMapper OBJECT_MAPPER=new ObjectMapper();

    public static final  String DEFAULT_STR="";


    // region json 解析


    public static Optional<JsonNode> toJson(String jsonStr){
        Optional<JsonNode> r;
        try {
            // readTree throws JsonProcessingException for malformed text, which becomes an empty
            // Optional.
            r= Optional.of(OBJECT_MAPPER.readTree(jsonStr));
        } catch (JsonProcessingException e) {
            r= Optional.empty();
        }
        return r;
    }

    public static Optional<JsonNode> toJson(Object obj){
        Optional<JsonNode> r;
        try {
            r= Optional.of(OBJECT_MAPPER.valueToTree(obj));
        } catch (IllegalArgumentException e) {
            r= Optional.empty();
        }
        return r;
    }


    public static JsonNode empty(){
        return OBJECT_MAPPER.createObjectNode();
    }


    // endregion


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
        // The modifier ignores the old value and returns coverValue, so every matched position
        // gets the same value.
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
            originalJsonNode = OBJECT_MAPPER.readTree(jsonStr);
            List<JsonNode> father=deepGetFatherNodes(originalJsonNode,deepPath);
            // Everything after the last dot is the segment to write, and a path without a dot uses
            // the whole path. For example, a.b[*].c makes the parents each element of a.b and the
            // target c.
            String targetFiled=deepPath.substring(deepPath.lastIndexOf(".")+1);
            // A blank target, as in a path that ends with a dot, changes nothing, but the tree is
            // still re-serialized on return.
            if(StringUtils.isNoneBlank(targetFiled)){
                int arrayMark=targetFiled.indexOf("[");
                switch (arrayMark){
                    case -1:
                        // Each parent must be an object node because of the cast. putPOJO stores
                        // the modifier's result without converting it, and the result is
                        // serialized when the tree is turned back into text.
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
                        // Takes the text between [ and the last character, so the segment is
                        // expected to end with ]: list[2] gives 2 and list[*] gives *.
                        String arrayParam=targetFiled.substring(arrayMark+1,targetFiled.length()-1);
                        switch (arrayParam){
                            case "*":
                                targetFiledStream.forEach(n->{
                                    ArrayNode an=(ArrayNode)n;
                                    for(int i=0;i< n.size();i++){
                                        Object coverValue=modifier.apply(n.get(i));
                                        // Here the result goes through valueToTree and becomes a
                                        // JsonNode, unlike the putPOJO path used for a plain
                                        // field.
                                        an.set(i,OBJECT_MAPPER.valueToTree(coverValue));
                                    }
                                });
                                break;
                            default:
                                targetFiledStream.forEach(n->{
                                    ArrayNode an=(ArrayNode)n;
                                    // arrayParam must parse as an int. An array too short for
                                    // the index is skipped, as set requires the index to exist.
                                    int coverIndex=Integer.parseInt(arrayParam);
                                    if(n.has(coverIndex)){
                                        Object coverValue=modifier.apply(n.get(coverIndex));
                                        an.set(Integer.parseInt(arrayParam),OBJECT_MAPPER.valueToTree(coverValue));
                                    }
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
     * Walks every segment of deepPath except the last and returns the nodes the last segment
     * applies to, starting from the root passed in. Missing fields, non-array nodes and
     * out-of-range indices drop out along the way. For example, $.items[*].name on
     * {"items":[{},{}]} skips $, expands items and returns its two elements. A path with one
     * segment returns just the root.
     */
    public static  List<JsonNode> deepGetFatherNodes(JsonNode jNode,String deepPath){
        Stream<JsonNode> nodeStream= Lists.of(jNode).stream();
        String[] paths=deepPath.split("\\.");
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
                    // The stream is lazy, so these steps run only at collect below. A non-numeric
                    // index makes parseInt throw NumberFormatException at that point, and wrap
                    // rethrows it as IllegalStateException because it is not a
                    // JsonProcessingException.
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
                                        // ArrayNode.get returns null for an index out of range,
                                        // and the nonNull filter after flatMap drops it.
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

    // region json 数据提取


    public static Optional<JsonNode> tryGet(JsonNode jsonNode,String key){
        // Empty when the node is null or the key is absent. A JSON null value gives a present
        // NullNode.
        return Optional.ofNullable(jsonNode).map(j->j.get(key));
    }

    /**
     * A parse result of null also falls back to defVal, because map turns it into an empty
     * Optional.
     */
    public static <T> T tryParse(JsonNode jsonNode,String key,Function<JsonNode,T> parse,T defVal){
        return Optional.ofNullable(jsonNode)
                .map(json->json.get(key))
                .map(parse)
                .orElse(defVal);
    }

    public static String  tryParseText(JsonNode jsonNode,String key){
        // A key that holds JSON null yields the text null, not the empty default, because
        // NullNode.asText returns it.
        return tryParse(jsonNode,key,JsonNode::asText,"");
    }

    public static int tryParseInt(JsonNode jsonNode,String key){
        // asInt gives 0 for text that is not a number, so 0 can mean missing, unparsable or a real
        // 0. For example, {"n":"12"} gives 12.
        return tryParse(jsonNode,key,JsonNode::asInt,0);
    }
    public static boolean tryParseBool(JsonNode jsonNode,String key){
        return tryParse(jsonNode,key,JsonNode::asBoolean,false);
    }

    public static double tryParseDouble(JsonNode jsonNode,String key){
        return tryParse(jsonNode,key,JsonNode::asDouble,0d);
    }

    public static LinkedGetNode linkedGet(JsonNode jsonNode){
        return LinkedGetNode.of(jsonNode);
    }

    public static ObjectNode emptyObj(){
        return OBJECT_MAPPER.createObjectNode();
    }

    public static ArrayNode emptyArray(){
        return OBJECT_MAPPER.createArrayNode();
    }

    // endregion



    public static class LinkedGetNode{

        private final JsonNode value;

        /**
         * Shared sentinel for a missing node. of returns it for every null, so value is null only
         * in EMPTY, and the identity checks in to and tryGet are enough.
         */
        private static final LinkedGetNode EMPTY=new LinkedGetNode(null);


        private LinkedGetNode(JsonNode value) {
            this.value = value;
        }



        static LinkedGetNode of(JsonNode jsonNode){
            return jsonNode==null?EMPTY:new LinkedGetNode(jsonNode);
        }


        public LinkedGetNode to(String key){
            // Once a step misses, every later step returns EMPTY. For example, on {"a":["x"]},
            // to("a").tryGet(0).text() gives x, while to("b").tryGet(0).text() gives the empty
            // string.
            return this==EMPTY?this:of(value.get(key));
        }

        public LinkedGetNode tryGet(int index){
            return this==EMPTY?this:of(value.get(index));
        }

        public Optional<JsonNode> get(){
            return Optional.ofNullable(value);
        }



        public <T> Optional<T> parse(Function<JsonNode,T> parser){
            return Optional.ofNullable(value==null?null:parser.apply(value));
        }

        public <T> T parse(Function<JsonNode,T> parser,T defaultValue){
            // Unlike the one-argument parse, a null from parser is returned as it is rather than
            // replaced by defaultValue.
            return value==null?defaultValue:parser.apply(value);
        }


        public String text(){
            return value==null?"":value.asText("");
        }



    }

}
