/*
 * Stands in for the host for one job. main reads the flags wherever they appear: --sql and --user
 * act as soon as they are read, and --query and --new are kept for later. The remaining words go
 * to run, which picks a kind, builds the class by reflection and calls its methods with arguments
 * converted from JSON to each parameter's generic type. The result is printed, and then each kept
 * query runs and prints one JSON line per row.
 */
package kd.epm.eb.example;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * The start: does the host's part for one job. Opens the database, loads the SQL files given, sets the current
 * user, creates the named class and calls it the way the host does, prints the result as JSON, then the rows of
 * each query given.
 * <pre>
 * [--sql FILE]... [--user ID] upgrade CLASS
 *                             api CLASS JSON_MAP
 *                             call CLASS METHOD|- [JSON_ARGS_ARRAY] [--new JSON_CONSTRUCTOR_ARGS_ARRAY]
 *                             perm CLASS JSON BIZMODEL_ID
 *                             [--query SQL]...
 * </pre>
 */
public class Start {

    /**
     * With FAIL_ON_EMPTY_BEANS off, an object that has no readable properties prints as {} instead
     * of failing serialization.
     */
    private static final ObjectMapper JSON = new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

    public static void main(String[] args) throws Exception {
        List<String> rest = new ArrayList<>();
        List<String> queries = new ArrayList<>();
        String ctorArgs = null;
        // Each flag takes the next argument through ++i, so a flag in the last position throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--sql":
                    // Scripts run in command-line order before the job, so the tables they fill
                    // are in place when the class is called.
                    DB.executeScript(Files.readString(Path.of(args[++i])));
                    break;
                case "--user":
                    RequestContext.get().setCurrUserId(Long.parseLong(args[++i]));
                    break;
                case "--query":
                    queries.add(args[++i]);
                    break;
                case "--new":
                    // When --new is given more than once, the last value wins.
                    ctorArgs = args[++i];
                    break;
                default:
                    rest.add(args[i]);
            }
        }
        Object result = run(rest, ctorArgs);
        // A String result prints as it is, without JSON quotes; any other result is
        // pretty-printed.
        System.out.println(result instanceof String ? result : JSON.writerWithDefaultPrettyPrinter().writeValueAsString(result));
        for (String sql : queries) {
            System.out.println("-- " + sql);
            // Queries run after the job, so they show what it wrote. try-with-resources closes
            // each DataSet, even when a row fails to print.
            try (DataSet ds = DB.queryDataSet("start", DBRoute.of("epm"), sql)) {
                String[] names = ds.getRowMeta().getFieldNames();
                for (Row row : ds) {
                    // A LinkedHashMap keeps the columns in the order of the row meta.
                    Map<String, Object> values = new LinkedHashMap<>();
                    for (String name : names) {
                        values.put(name, row.get(name));
                    }
                    System.out.println(JSON.writeValueAsString(values));
                }
            }
        }
    }

    /**
     * args holds the kind first, the class name second, and then the arguments for that kind.
     */
    static Object run(List<String> args, String ctorArgs) throws Exception {
        String kind = args.get(0);
        Class<?> type = Class.forName(args.get(1));
        switch (kind) {
            case "upgrade": {
                Object step = type.getDeclaredConstructor().newInstance();
                // The array holds four nulls, so find matches only a four-parameter method, and
                // each parameter receives a converted null.
                Object before = invoke(step, "beforeExecuteSqlWithResult", JSON.readTree("[null,null,null,null]"));
                Object after = invoke(step, "afterExecuteSqlWithResult", JSON.readTree("[null,null,null,null]"));
                return Map.of("before", before, "after", after);
            }
            case "api": {
                Object plugin = type.getDeclaredConstructor().newInstance();
                // The map is wrapped in brackets, so it becomes the single argument of a
                // one-parameter doCustomService.
                return invoke(plugin, "doCustomService", JSON.readTree("[" + args.get(2) + "]"));
            }
            case "call": {
                Object target = create(type, ctorArgs);
                // With "-" in place of a method name, the new instance itself is the result and
                // prints through its getters.
                if ("-".equals(args.get(2))) {
                    return target;
                }
                // When the argument array is left out, "[]" selects a method with no parameters.
                return invoke(target, args.get(2), JSON.readTree(args.size() > 3 ? args.get(3) : "[]"));
            }
            case "perm": {
                Object service = type.getDeclaredConstructor().newInstance();
                // add(String) makes a text node, so the JSON given in the command becomes one
                // string argument.
                Object request = invoke(service, "parseObj", JSON.createArrayNode().add(args.get(2)));
                Object response = Class.forName("kd.epm.eb.common.permission.DimPermBatchResponse").getDeclaredConstructor().newInstance();
                Method check = find(type, "baseParamsCheck", 2);
                // When the check fails, the response goes back with whatever baseParamsCheck put
                // into it, and the save is skipped.
                if (!(Boolean) check.invoke(service, request, response)) {
                    return response;
                }
                Object modelId = request.getClass().getMethod("getModelId").invoke(request);
                // The model id comes from the parsed request, and the business model id from the
                // fourth word, parsed as a Long.
                find(type, "initCache", 2).invoke(service, modelId, Long.valueOf(args.get(3)));
                return find(type, "doBatchSaveDataPerm", 2).invoke(service, request, response);
            }
            default:
                throw new IllegalArgumentException("unknown kind " + kind);
        }
    }

    /** A new instance; an interface gets an object that only implements it, so that its default methods run. */
    private static Object create(Class<?> type, String ctorArgs) throws Exception {
        if (type.isInterface()) {
            InvocationHandler handler = (proxy, method, a) -> InvocationHandler.invokeDefault(proxy, method, a);
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
        }
        JsonNode values = JSON.readTree(ctorArgs == null ? "[]" : ctorArgs);
        // The first constructor with as many parameters as the JSON array has elements is used;
        // with overloads of equal count, the one picked depends on the reflection order.
        for (Constructor<?> c : type.getDeclaredConstructors()) {
            if (c.getParameterCount() == values.size()) {
                // setAccessible lets private constructors be used as well.
                c.setAccessible(true);
                try {
                    return c.newInstance(convert(values, c.getGenericParameterTypes()));
                } catch (InvocationTargetException e) {
                    // The constructor's own exception is rethrown in place of the reflection
                    // wrapper; an Error cause stays wrapped.
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        }
        throw new IllegalArgumentException("no constructor with " + values.size() + " arguments");
    }

    private static Object invoke(Object target, String name, JsonNode values) throws Exception {
        // Only the name and the argument count select the method, so find decides between
        // overloads that have the same count.
        Method method = find(target.getClass(), name, values.size());
        try {
            return method.invoke(target, convert(values, method.getGenericParameterTypes()));
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /**
     * getMethods gives public methods only, inherited ones included.
     */
    private static Method find(Class<?> type, String name, int count) {
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == count) {
                return m;
            }
        }
        throw new IllegalArgumentException("no method " + name + " with " + count + " arguments");
    }

    private static Object[] convert(JsonNode values, java.lang.reflect.Type[] types) {
        Object[] result = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Each element is converted to the full generic type; for example, [5,"a"] against
            // (Long, String) gives 5L and "a".
            result[i] = JSON.convertValue(values.get(i), JSON.getTypeFactory().constructType(types[i]));
        }
        return result;
    }
}
