/*
 * Runs a small parenthesised script language whose functions are built from reflection and a few
 * maps. Run clears mLocal, Divs splits the text into '(' and ')' Characters and String tokens, and
 * each ')' makes CallFun replace everything back to the matching '(' with the result of HandleFun.
 * Nesting is therefore evaluated innermost first on a single stack list. For example "(list (int
 * 1) (int 2))" reduces to ['(', "list", 1, 2] and then to an Object[] that prints as "[1 2 ]".
 * mGlobal keeps its entries across Run calls, while mLocal lasts for one call only.
 */
package com.common.tools;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EasyScript {

    /**
     * datas[0] is the function name and the rest are its already evaluated operands; any other
     * name throws an Exception.
     */
    public static Object HandleFun(Object[] datas) throws Exception {
        String fname = (String) datas[0];
        if (fname.equals("int")) {
            return Integer.parseInt((String) datas[1]);
        } else if (fname.equals("float")) {
            return Float.parseFloat((String) datas[1]);
        } else if (fname.equals("bool")) {
            return Boolean.parseBoolean((String) datas[1]);
        } else if (fname.equals("enum")) {
            return GetEnum((String) datas[1], (String) datas[2]);
        } else if (fname.equals("list")) {
            // Lists are plain Object arrays, which is the form that dict, tail, the _full type
            // lists and ObjectToString expect.
            return Arrays.copyOfRange(datas, 1, datas.length);
        } else if (fname.equals("cfa")) {
            return HandleCFA(datas);
        } else if (fname.equals("ofa")) {
            return HandleOFA(datas);
        } else if (fname.equals("cfa_full")) {
            return HandleCFA_full(datas);
        } else if (fname.equals("ofa_full")) {
            return HandleOFA_full(datas);
        } else if (fname.equals("get")) {
            Object key = datas[1];
            if (mLocal.containsKey(key)) {
                return mLocal.get(key);
            } else {
                return null;
            }
        } else if (fname.equals("set")) {
            // Map.put returns the previous value, so set yields the old entry or null.
            return mLocal.put((String) datas[1], datas[2]);
        } else if (fname.equals("g_get")) {
            Object key = datas[1];
            if (mGlobal.containsKey(key)) {
                return mGlobal.get(key);
            } else {
                return null;
            }
        } else if (fname.equals("g_set")) {
            return mGlobal.put((String) datas[1], datas[2]);
        } else if (fname.equals("dic_get")) {
            Object key = datas[2];
            Map<String, Object> mapdata = (Map<String, Object>) datas[1];
            if (mapdata.containsKey(key)) {
                return mapdata.get(key);
            } else {
                return null;
            }
        } else if (fname.equals("dic_set")) {
            return ((Map<String, Object>) datas[1]).put((String) datas[2], datas[3]);
        } else if (fname.equals("new_full")) {
            return HandleNew_full(datas);
        } else if (fname.equals("class")) {
            return ConvertClass(datas[1]);
        } else if (fname.equals("tail")) {
            // An empty array throws ArrayIndexOutOfBoundsException here.
            Object[] items = (Object[]) datas[1];
            return items[items.length - 1];
        } else if (fname.equals("dict")) {
            Map<String, Object> dict = new HashMap<String, Object>();
            // Takes a single flat array of alternating names and values, e.g. (dict (list a 1 b
            // 2)); an odd length throws ArrayIndexOutOfBoundsException when the last value is
            // read.
            Object[] items = (Object[]) datas[1];
            for (int i = 0; i < items.length; i++) {
                String name = (String) items[i];
                i++;
                Object value = items[i];
                dict.put(name, value);
            }
            return dict;
        } else if (fname.equals("char")) {
            return ((String) datas[1]).charAt(0);
        } else if (fname.equals("string")) {
            return datas[1].toString();
        } else if (fname.equals("field")) {
            // Returns the Field itself, made accessible, so a later call can use it; the name must
            // be declared on that exact class.
            Class<?> cls = Class.forName((String) datas[1]);
            Field field = cls.getDeclaredField((String) datas[2]);
            field.setAccessible(true);
            return field;
        } else {
            throw new Exception("HandleFun not define " + fname);
        }
    }

    /**
     * Matches by toString(), so an enum that overrides toString must be given its printed form;
     * returns null if nothing matches.
     */
    public static Object GetEnum(String class_name, String enum_name) throws Exception {
        Class<?> cls = Class.forName(class_name);
        Object[] enums = cls.getEnumConstants();
        for (int i = 0; i < enums.length; i++) {
            Object obj = enums[i];
            if (enum_name.equals(obj.toString())) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Stops at a space, parenthesis or quote without consuming it, and returns the index of that
     * delimiter; tabs and newlines count as part of a word.
     */
    public static int ReadWord(char[] items, int index, List<Object> outs) {
        int i = index;
        loop:
        for (; i < items.length; i++) {
            char c = items[i];
            switch (c) {
                case ' ':
                case '(':
                case ')':
                case '"':
                    break loop;
            }
        }
        outs.add(String.valueOf(items, index, i - index));
        return i;
    }

    /**
     * index points at the opening quote. A backslash copies the next character literally, so \"
     * gives a quote and \n gives the letter n. The returned index is just past the closing quote;
     * an unterminated string runs to the end of the input.
     */
    public static int ReadString(char[] items, int index, List<Object> outs) {
        int i = index + 1;
        StringBuilder sb = new StringBuilder();
        for (; i < items.length; i++) {
            char c = items[i];
            switch (c) {
                case '\\':
                    i++;
                    if (i < items.length) {
                        sb.append(items[i]);
                    }
                    continue;
                case '"':
                    break;
                default:
                    sb.append(c);
                    continue;
            }
            // 遇到结束引号：跳过它并结束读取
            i++;
            break;
        }
        outs.add(sb.toString());
        return i;
    }

    /**
     * Each branch moves the index forward by at least one character, which is what lets the loop
     * in Divs terminate. Spaces are dropped, and parentheses are emitted as Character objects.
     */
    public static int ReadOne(char[] items, int index, List<Object> outs) {
        if (index >= items.length) return index;
        char f = items[index];
        switch (f) {
            case '(':
            case ')':
                outs.add(f);
                index = index + 1;
                break;
            case '"':
                index = ReadString(items, index, outs);
                break;
            case ' ':
                index = index + 1;
                break;
            default:
                index = ReadWord(items, index, outs);
                break;
        }
        return index;
    }

    public static List<Object> Divs(String ori) {
        List<Object> outs = new ArrayList<Object>();
        char[] items = ori.toCharArray();
        for (int i = 0; i < items.length; ) {
            i = ReadOne(items, i, outs);
        }
        return outs;
    }

    /**
     * datas[1] is a list of type names, datas[2] the class name, and the rest are constructor
     * arguments, e.g. (new_full (list string) java.lang.StringBuilder "abc").
     */
    public static Object HandleNew_full(Object[] datas) throws Exception {
        Class<?>[] args = ConvertClassList((Object[]) datas[1]);
        Object[] last_datas = Arrays.copyOfRange(datas, 3, datas.length);
        Class<?> cls = Class.forName((String) datas[2]);
        Constructor<?> cre = cls.getConstructor(args);
        return cre.newInstance(last_datas);
    }

    /**
     * getMethods covers public methods, including inherited ones, and its order is unspecified, so
     * with overloads any one of them may be returned; null means no match.
     */
    public static Method FindMethod(Class<?> cls, String name) throws Exception {
        Method[] methods = cls.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            if (method.getName().equals(name)) {
                return method;
            }
        }
        return null;
    }

    /**
     * Invokes a static method; the arguments are passed unconverted, so numbers must already be
     * boxed through int, float or bool.
     */
    public static Object HandleCFA(Object[] datas) throws Exception {
        Class<?> cls = Class.forName((String) datas[1]);
        Method fun = FindMethod(cls, (String) datas[2]);
        Object[] last_datas = Arrays.copyOfRange(datas, 3, datas.length);
        fun.setAccessible(true);
        return fun.invoke(null, last_datas);
    }

    public static Object HandleOFA(Object[] datas) throws Exception {
        Object target = datas[1];
        Class<?> cls = target.getClass();
        Method fun = FindMethod(cls, (String) datas[2]);
        Object[] last_datas = Arrays.copyOfRange(datas, 3, datas.length);
        fun.setAccessible(true);
        return fun.invoke(target, last_datas);
    }

    /**
     * Short names map to primitives and String; anything else needs a fully qualified name for
     * Class.forName.
     */
    public static Class<?> ConvertClass(Object obj) throws Exception {
        String clsname = (String) obj;
        if (clsname.equals("int")) {
            return int.class;
        } else if (clsname.equals("bool")) {
            return boolean.class;
        } else if (clsname.equals("long")) {
            return long.class;
        } else if (clsname.equals("string")) {
            return String.class;
        } else if (clsname.equals("float")) {
            return float.class;
        } else if (clsname.equals("double")) {
            return double.class;
        } else {
            return Class.forName(clsname);
        }
    }

    public static Class<?>[] ConvertClassList(Object[] dtypes) throws Exception {
        Class<?>[] cargs = new Class<?>[dtypes.length];
        for (int i = 0; i < dtypes.length; i++) {
            cargs[i] = ConvertClass(dtypes[i]);
        }
        return cargs;
    }

    public static Object HandleOFA_full(Object[] datas) throws Exception {
        Class<?>[] args = ConvertClassList((Object[]) datas[1]);
        Object[] last_datas = Arrays.copyOfRange(datas, 4, datas.length);
        Object target = datas[2];
        // getDeclaredMethod with exact parameter types can reach private or overloaded methods,
        // but only those declared on the target's runtime class itself, not inherited ones.
        Method fun = target.getClass().getDeclaredMethod((String) datas[3], args);
        fun.setAccessible(true);
        return fun.invoke(target, last_datas);
    }

    public static Object HandleCFA_full(Object[] datas) throws Exception {
        Class<?>[] args = ConvertClassList((Object[]) datas[1]);
        Object[] last_datas = Arrays.copyOfRange(datas, 4, datas.length);
        Class<?> cls = Class.forName((String) datas[2]);
        // As in HandleOFA_full, but static, with the class named in datas[2].
        Method fun = cls.getDeclaredMethod((String) datas[3], args);
        fun.setAccessible(true);
        return fun.invoke(null, last_datas);
    }

    public static void CallFun(List<Object> outs) throws Exception {
        // Character autoboxing lets the Character '(' tokens stored by ReadOne be found by equals.
        int left = outs.lastIndexOf('(');
        List<Object> last_list = outs.subList(left + 1, outs.size());
        // subList is a view of outs, so it is copied to an array before outs is shrunk below.
        Object o = HandleFun(last_list.toArray());
        // Removes the '(' itself as well, so the result takes the place of the whole call.
        while (outs.size() > left) {
            outs.remove(outs.size() - 1);
        }
        outs.add(o);
    }

    /**
     * Formats maps as "{k v }" and arrays as "[a b ]", with a space after each entry; maps other
     * than HashMap fall through to toString.
     */
    public static String ObjectToString(Object obj) {
        StringBuilder sb = new StringBuilder();
        if (obj == null) {
            return "null";
        }
        if (obj instanceof HashMap<?, ?>) {
            sb.append("{");
            HashMap<String, Object> map = (HashMap<String, Object>) obj;
            Set<String> set = map.keySet();
            for (String k : set) {
                sb.append(k);
                sb.append(" ");
                sb.append(ObjectToString(map.get(k)));
                sb.append(" ");
            }
            sb.append("}");
        } else if (obj instanceof Object[]) {
            sb.append("[");
            Object[] arr = (Object[]) obj;
            for (Object k : arr) {
                sb.append(ObjectToString(k));
                sb.append(" ");
            }
            sb.append("]");
        } else {
            sb.append(obj.toString());
        }
        return sb.toString();
    }

    public static Map<String, Object> mLocal = new HashMap<String, Object>();
    public static Map<String, Object> mGlobal = new HashMap<String, Object>();

    public static String Run(String script) throws Exception {
        mLocal.clear();
        List<Object> outs = new ArrayList<Object>();
        List<Object> datas = EasyScript.Divs(script);
        for (Object obj : datas) {
            // 这里只有三种类型，分别是（，） 和字符串
            if (obj.equals(')')) {
                EasyScript.CallFun(outs);
            } else {
                outs.add(obj);
            }
        }
        // The result is the first remaining stack item; an empty script throws
        // IndexOutOfBoundsException.
        return EasyScript.ObjectToString(outs.get(0));
    }
}
