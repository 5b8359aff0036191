/*
 * Holds BigDecimal values in named tables, each keyed by a start string paired with the end
 * strings joined by '-'. record stores a value and len reads it back as an Optional, which is
 * empty when nothing was recorded. Both create the named table on first use. After Spring builds
 * the bean, the post-construct hook stores it in INSTANCE for static callers.
 */
package com.jalvadex.netty.client.common.cache;

import com.jalvadex.common.utils.BuildString;
import com.jalvadex.common.utils.Tuple2;

import java.math.BigDecimal;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Component;

@Component
public class LocalPathCache {

    /**
     * Stays null until the post-construct hook runs.
     */
    public static LocalPathCache INSTANCE;

    private final char _splitChar = '-';

    private final ConcurrentHashMap<String, ConcurrentHashMap<Tuple2<String, String>, BigDecimal>> cache = new ConcurrentHashMap<>();

    @PostConstruct
    private void post(){
        INSTANCE = this;
    }

    private ConcurrentHashMap<Tuple2<String, String>, BigDecimal> getMapCache(String mapName){
        ConcurrentHashMap<Tuple2<String, String>, BigDecimal> mapCache;
        if(!cache.containsKey(mapName)){
            mapCache = new ConcurrentHashMap<>();
            cache.putIfAbsent(mapName, mapCache);
        }else{
            mapCache = cache.get(mapName);
        }
        return mapCache;
    }

    public Optional<BigDecimal> len(String mapName, String s, String... e){
        //索引key
        String es = BuildString.of(sb -> {
            // The separator goes only between parts, so ends ("A","B","C") give "A-B-C"; record
            // and len build the key the same way, so their lookups match.
            for (int i = 0; i < e.length; i++) {
                sb.append(e[i]).append(i == e.length - 1 ? "" : this._splitChar);
            }
        });
        //返回结果
        return Optional.ofNullable(getMapCache(mapName).get(Tuple2.of(s,es)));
    }

    public void record(BigDecimal len, String mapName, String s, String... e){
        //索引key
        String es = BuildString.of(sb -> {
            for (int i = 0; i < e.length; i++) {
                sb.append(e[i]).append(i == e.length - 1 ? "" : this._splitChar);
            }
        });

        //记录
        getMapCache(mapName).put(Tuple2.of(s, es), len);

    }
}
