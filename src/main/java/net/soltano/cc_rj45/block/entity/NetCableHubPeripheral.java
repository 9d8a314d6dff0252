/*
 * Presents the peripherals reachable through a cable hub to attached computers as a modem-like
 * peripheral, answering remote queries and forwarding remote calls. The hub holds an immutable
 * snapshot of named peripherals that updateRemotePeripherals replaces; each replacement is diffed
 * against the previous one, and the changes are queued as attach and detach events to every
 * computer in the attached set. callMethod dispatches on the index into METHODS, and every query
 * filters hubs out of the snapshot first. callRemote reaches a target in one of three ways:
 * through IDynamicPeripheral, through a reflectively found getMethodNames/callMethod pair, or
 * through public @LuaFunction methods whose parameters are filled by convertArguments and
 * castArgument.
 */
package net.soltano.cc_rj45.block.entity;

import dan200.computercraft.api.lua.Coerced;
import dan200.computercraft.api.lua.IArguments;
import dan200.computercraft.api.lua.ILuaContext;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.lua.LuaValues;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.peripheral.AttachedComputerSet;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IDynamicPeripheral;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Exposes the remote peripherals of a cable hub to attached computers.
 *
 * <p>The peripheral reports the type {@code modem} and offers the remote methods of a modem,
 * including {@code getNameLocal()}.</p>
 */
public class NetCableHubPeripheral implements IDynamicPeripheral {
    /**
     * Used only for its block position in equals and returned as the target.
     */
    private final NetCableHubBlockEntity owner;

    /* Exposed through dynamic dispatching; the index of each name is the case handled in
     * callMethod. */
    private static final String METHODS[] = new String[] {
        "isWireless",
        "getNamesRemote",
        "isPresentRemote",
        "getTypeRemote",
        "hasTypeRemote",
        "getMethodsRemote",
        "callRemote",
        "getNameLocal"
    };

    /**
     * Fans events out to each attached computer; attach and detach keep it in step with the
     * computers that can see this peripheral.
     */
    private final AttachedComputerSet computers = new AttachedComputerSet();
    /**
     * Replaced as a whole and never mutated in place. It starts empty, so a computer attached
     * before the first update receives no peripheral events.
     */
    private Map<String, IPeripheral> remotePeripherals = Map.of();

    public NetCableHubPeripheral(NetCableHubBlockEntity owner) { this.owner = owner; }
    @Override public String getType() { return "modem"; }
    /**
     * Scripts that test for "peripheral_hub" can tell this hub apart from a plain modem, which
     * shares the primary type.
     */
    @Override public Set<String> getAdditionalTypes() { return Set.of("peripheral_hub"); }
    /**
     * Returns the shared array itself; a method's position in it is the id that comes back to
     * callMethod, so reordering it requires reordering the switch cases.
     */
    @Override public String[] getMethodNames() {return METHODS;}

    @Override
    public void attach(IComputerAccess computer) {
        // The events below are queued on the new computer alone, so computers already attached are
        // not told again about names they have already seen.
        this.computers.add(computer);
        for (String name : this.getVisibleRemotePeripherals().keySet()) {
            computer.queueEvent("peripheral", new Object[] {name});
        }
    }

    @Override
    public void detach(IComputerAccess computer) { this.computers.remove(computer); }

    @Override
    public MethodResult callMethod(IComputerAccess computer, ILuaContext context,
        int method, IArguments arguments) throws LuaException {

        // The filtered map is rebuilt on every call, so results always reflect the latest
        // snapshot, and hubs never appear in it.
        Map<String, IPeripheral> remote = this.getVisibleRemotePeripherals();
        // For callRemote: everything after the peripheral name and method name
        IArguments remoteArgs = arguments.drop(2);

        // getString throws a LuaException when the argument at that position is missing or is not
        // a string, so a malformed call fails before any lookup.
        return switch (method) {
        case 0 /* isWireless */          -> MethodResult.of(false);
        // The list order follows the iteration of the copied map, which Map.copyOf leaves
        // unspecified.
        case 1 /* getNamesRemote */       -> MethodResult.of(new ArrayList<>(remote.keySet()));
        case 2 /* isPresentRemote */      -> MethodResult.of(remote.containsKey(arguments.getString(0)));
        // An unknown name yields false as a value rather than nil.
        case 3 /* getTypeRemote */         -> MethodResult.of(this.getTypeRemote(remote, arguments.getString(0)));
        case 4 /* hasTypeRemote */         -> MethodResult.of(this.hasTypeRemote(remote, arguments.getString(0), arguments.getString(1)));
        case 5 /* getMethodsRemote */      -> MethodResult.of(this.getMethodsRemote(remote, arguments.getString(0)));
        // The two leading arguments select the peripheral and method; only the remaining values
        // reach the remote method.
        case 6 /* callRemote */            -> this.callRemote(remote, computer, context, arguments.getString(0), arguments.getString(1), remoteArgs);
        // The name under which the calling computer sees this hub, which can differ from one
        // computer to another.
        case 7 /* getNameLocal */          -> MethodResult.of(computer.getAttachmentName());
        // Reached only for ids outside 0 to 7, the positions in METHODS.
        default -> throw new LuaException("No such method");
        };
    }

    @Override
    public boolean equals(@Nullable IPeripheral other) {
        if (other instanceof NetCableHubPeripheral p) {
            // Two wrappers for the same block position compare equal even when they are different
            // objects.
            return p.owner.getBlockPos().equals(this.owner.getBlockPos());
        }
        return false;
    }

    @Override
    @Nullable
    public Object getTarget() { return this.owner; }

    public void updateRemotePeripherals(Map<String, IPeripheral> peripherals) {
        // Must be taken before the field is replaced; taken after, previous would equal current
        // and no events would be queued.
        Map<String, IPeripheral> previous = this.getVisibleRemotePeripherals();
        // Copying keeps later changes to the caller's map from leaking in; Map.copyOf throws
        // NullPointerException on a null key or value.
        this.remotePeripherals = Map.copyOf(peripherals);
        // Events name only what the hub shows, so other hubs are not announced.
        Map<String, IPeripheral> current = this.getVisibleRemotePeripherals();

        // Detach events are queued before attach events. Example: previous {a, b} and current {b,
        // c} give detach a, then attach c; b is not re-announced even if a different peripheral
        // now sits under that name.
        for (String name : previous.keySet()) {
            if (!current.containsKey(name)) {
                this.computers.queueEvent("peripheral_detach", new Object[] {name});
            }
        }

        for (String name : current.keySet()) {
            if (!previous.containsKey(name)) {
                this.computers.queueEvent("peripheral", new Object[] {name});
            }
        }
    }

    /**
     * Reports only the primary type, never the additional types, and false for an unknown name.
     */
    private Object[] getTypeRemote(Map<String, IPeripheral> remote, String name) {
        IPeripheral peripheral =  remote.get(name);
        if (peripheral == null) {
            return new Object[] { false };
        }

        return new Object[] { peripheral.getType() };
    }

    private boolean hasTypeRemote(Map<String, IPeripheral> remote, String name, String peripheralType) {
        IPeripheral peripheral = remote.get(name);
        if (peripheral == null) {
            return false;
        }

        // Both sides are lower-cased with Locale.ROOT so the comparison does not depend on the
        // default locale; "Modem" matches a peripheral typed "modem".
        String type = peripheralType.toLowerCase(Locale.ROOT);
        if (peripheral.getType().toLowerCase(Locale.ROOT).equals(type)) {
            return true;
        }

        for (String t : peripheral.getAdditionalTypes()) {
            if (t.toLowerCase(Locale.ROOT).equals(type)) {
                return true;
            }
        }

        return false;
    }

    private List<String> getMethodsRemote(Map<String, IPeripheral> remote, String name) {
        IPeripheral peripheral = remote.get(name);
        if (peripheral == null) {
            return List.of();
        }

        if (peripheral instanceof IDynamicPeripheral dynamic) {
            // A fixed-size view over the peripheral's own array, not a copy.
            return Arrays.asList(dynamic.getMethodNames());
        }

        // Covers classes that declare a public getMethodNames without implementing
        // IDynamicPeripheral.
        String[] dynamicMethods = getMethodNamesReflective(peripheral);
        if (dynamicMethods != null) {
            return Arrays.asList(dynamicMethods);
        }

        List<String> methods = new ArrayList<>();
        // getMethods includes inherited public methods, and its order is not fixed. An annotation
        // that lists names contributes every listed alias instead of the Java name.
        for (Method method : peripheral.getClass().getMethods()) {
            LuaFunction annotation = method.getAnnotation(LuaFunction.class);
            if (annotation == null) {
                continue;
            }

            if (annotation.value().length == 0) {
                methods.add(method.getName());
            } else {
                methods.addAll(List.of(annotation.value()));
            }
        }
        return methods;
    }

    /**
     * Resolves the target in the same order as getMethodsRemote, so a name that getMethodsRemote
     * lists is looked up through the same source.
     */
    private MethodResult callRemote(Map<String, IPeripheral> remote, IComputerAccess computer,
        ILuaContext context, String name, String method, IArguments args) throws LuaException {
        IPeripheral peripheral = remote.get(name);
        if (peripheral == null) {
            throw new LuaException("No peripheral: " + name);
        }

        Object[] userArgs = args.getAll();

        if (peripheral instanceof IDynamicPeripheral dynamic) {
            String[] methodNames = dynamic.getMethodNames();
            String requestedNormalized = normalizeMethodName(method);
            for (int i = 0; i < methodNames.length; i++) {
                // An exact match or a match after normalization both count, and the first matching
                // index wins; "get_name" selects "getName".
                if (!methodNames[i].equals(method) && !normalizeMethodName(methodNames[i]).equals(requestedNormalized)) {
                    continue;
                }
                // The same id order the remote reported through getMethodNames is used for the
                // call.
                return dynamic.callMethod(computer, context, i, args);
            }
            throw new LuaException("No such method: " + method);
        }

        // When reflective names exist, this call either returns a result or throws. It returns
        // null only when there are no names or no matching callMethod, and then the annotated
        // methods are tried.
        MethodResult dynamicResult = tryCallDynamicReflective(peripheral, computer, context, method, args);
        if (dynamicResult != null) {
            return dynamicResult;
        }

        // Each annotated public method with a matching name is tried in getMethods order. The
        // first one whose parameters accept the arguments is invoked, so overloads are chosen by
        // argument shape.
        for (Method methodFunction : peripheral.getClass().getMethods()) {
            LuaFunction annotation = methodFunction.getAnnotation(LuaFunction.class);
            if (annotation == null) {
                continue;
            }

            String[] names = annotation.value().length == 0
                ? new String[] {methodFunction.getName()}
                : annotation.value();

            boolean match = false;
            String requestedNormalized = normalizeMethodName(method);
            for (String methodName : names) {
                if (methodName.equals(method) || normalizeMethodName(methodName).equals(requestedNormalized)) {
                    match = true;
                    break;
                }
            }

            if (!match) {
                continue;
            }

            Object[] methodArgs = convertArguments(methodFunction.getParameterTypes(),
                methodFunction.getGenericParameterTypes(), computer, context, userArgs);
            // A parameter mismatch moves on to the next candidate. If none accepts, the call ends
            // in "No such method" even though the name exists.
            if (methodArgs == null) {
                continue;
            }

            try {
                // A null return means no values, a MethodResult passes through, and an Object[]
                // becomes multiple return values. A function flagged mainThread runs as a task on
                // the server thread, and the MethodResult that waits for it passes through.
                Object result = annotation.mainThread()
                    ? context.executeMainThreadTask(() -> {
                        // Runs later on the server thread. A non-array result is wrapped in a
                        // one-element array, and a null or an array passes through.
                        try {
                            Object value = methodFunction.invoke(peripheral, methodArgs);
                            return value == null || value instanceof Object[] ? (Object[]) value : new Object[] {value};
                        } catch (IllegalAccessException e) {
                            throw new LuaException("Cannot call method: " + method);
                        } catch (InvocationTargetException e) {
                            throw luaError(e);
                        }
                    })
                    : methodFunction.invoke(peripheral, methodArgs);
                if (result == null) {
                    return MethodResult.of();
                }

                if (result instanceof MethodResult methodResult) {
                    return methodResult;
                }

                if (result instanceof Object[] values) {
                    return MethodResult.of(values);
                }

                // Any other single value becomes one return value.
                return MethodResult.of(result);
            } catch (IllegalAccessException e) {
                throw new LuaException("Cannot call method: " + method);
            } catch (InvocationTargetException e) {
                throw luaError(e);
            }
        }

        throw new LuaException("No such method: " + method);
    }

    private Map<String, IPeripheral> getVisibleRemotePeripherals() {
        // Read into a local once, so a replacement during the loop cannot mix two snapshots.
        Map<String, IPeripheral> snapshot = this.remotePeripherals;
        Map<String, IPeripheral> filtered = new LinkedHashMap<>();
        for (Map.Entry<String, IPeripheral> entry : snapshot.entrySet()) {
            IPeripheral peripheral = entry.getValue();
            // Other hubs, including this one, are not shown as remote peripherals
            if (peripheral == this || peripheral instanceof NetCableHubPeripheral) {
                continue;
            }

            filtered.put(entry.getKey(), peripheral);
        }

        return filtered;
    }

    /**
     * A sentinel distinct from null, because null is a valid cast result: nil passed to a
     * reference parameter.
     */
    private enum CastFail {
        INSTANCE
    }

    /**
     * Carries the not-yet-consumed user values to a remote parameter declared as IArguments; Lua
     * types are inferred from the Java classes of the values.
     */
    private static final class BasicArguments implements IArguments {
        private final Object[] values;

        private BasicArguments(Object[] values) {
            this.values = values;
        }

        @Override public int count() { return values.length; }
        /**
         * An index past the end throws ArrayIndexOutOfBoundsException rather than returning null.
         */
        @Override public Object get(int index) { return values[index]; }

        @Override
        public String getType(int index) {
            Object value = values[index];
            if (value == null) {
                return "nil";
            }

            if (value instanceof Boolean) {
                return "boolean";
            }

            if (value instanceof Number) {
                return "number";
            }

            if (value instanceof String) {
                return "string";
            }

            if (value instanceof Map) {
                return "table";
            }

            // Anything unrecognised, a List included, is reported as "userdata".
            return "userdata";
        }

        @Override
        public IArguments drop(int count) {
            // With 3 values, drop(1) leaves 2, drop(5) leaves none, and drop(0) returns this same
            // object.
            if (count <= 0) {
                return this;
            }
            if (count >= this.values.length) {
                return new BasicArguments(new Object[0]);
            }
            return new BasicArguments(Arrays.copyOfRange(this.values, count, this.values.length));
        }

        @Override
        public Object[] getAll() {
            // A copy, so callers cannot alter the stored values.
            return Arrays.copyOf(this.values, this.values.length);
        }
    }

    @Nullable
    private static Object[] convertArguments(Class<?>[] parameterTypes, Type[] genericTypes, IComputerAccess computer,
        ILuaContext context, Object[] userArgs) {
        // Walks the declared parameters, filling computer and context without consuming user
        // values; in counts the user values consumed so far.
        Object[] out = new Object[parameterTypes.length];
        int in = 0;

        for (int i = 0; i < parameterTypes.length; i++) {
            Class<?> type = parameterTypes[i];

            if (type == IComputerAccess.class) {
                out[i] = computer;
                continue;
            }

            if (type == ILuaContext.class) {
                out[i] = context;
                continue;
            }

            if (type == IArguments.class) {
                // Consumes all the remaining values, so any parameter after it can only be filled
                // by injection or as an empty Optional.
                out[i] = new BasicArguments(Arrays.copyOfRange(userArgs, in, userArgs.length));
                in = userArgs.length;
                continue;
            }

            // A trailing Optional may be omitted. For (IComputerAccess, int, Optional<String>)
            // with user values [5], the result is [computer, 5, Optional.empty()].
            if (type == Optional.class && in >= userArgs.length) {
                out[i] = Optional.empty();
                continue;
            }

            // A required parameter with no value left rejects this method.
            if (in >= userArgs.length) {
                return null;
            }

            Object value = castArgument(type, genericTypes[i], userArgs[in++]);

            if (value == CastFail.INSTANCE) {
                return null;
            }

            out[i] = value;
        }

        // Leftover values also reject the method; [5, "x"] does not fit a single int parameter.
        if (in != userArgs.length) {
            return null;
        }

        return out;
    }

    private static Object castArgument(Class<?> targetType, Type genericType, Object value) {
        // Object takes any value unchanged, including nil.
        if (targetType == Object.class) {
            return value;
        }

        if (value == null) {
            // Nil cannot fill a primitive parameter, so the method is rejected; an Optional
            // receives Optional.empty() and any other type receives null.
            return targetType.isPrimitive() ? CastFail.INSTANCE
                : targetType == Optional.class ? Optional.empty() : null;
        }

        // Primitive targets never match here, because isInstance is always false for primitive
        // classes, so they fall through to the numeric branches.
        if (targetType.isInstance(value)) {
            return value;
        }

        if (targetType == Coerced.class) {
            // Whole numbers print without a fraction, so 3.0 becomes "3".
            return new Coerced(coerceToLuaString(value));
        }

        if (targetType == Optional.class) {
            // The value is non-null here, so the Optional is never empty. It is cast to the
            // Optional's type argument when that names a class, so a number reaches an
            // Optional<Integer> as an Integer.
            if (genericType instanceof ParameterizedType p && p.getActualTypeArguments()[0] instanceof Class<?> inner) {
                Object cast = castArgument(inner, inner, value);
                return cast == CastFail.INSTANCE ? cast : Optional.ofNullable(cast);
            }
            // Reached when the type argument is not a plain class, such as a wildcard or a raw
            // Optional.
            return Optional.of(coerceOptionalValue(value));
        }

        if (targetType == ByteBuffer.class && value instanceof String s) {
            // LuaValues.encode turns the string's characters into bytes in a ByteBuffer.
            return LuaValues.encode(s);
        }

        // intValue truncates toward zero, so 2.9 becomes 2; long, float and double follow the same
        // pattern below.
        if ((targetType == int.class || targetType == Integer.class) && value instanceof Number n) {
            return n.intValue();
        }

        if ((targetType == long.class || targetType == Long.class) && value instanceof Number n) {
            return n.longValue();
        }

        if ((targetType == double.class || targetType == Double.class) && value instanceof Number n) {
            return n.doubleValue();
        }

        if ((targetType == float.class || targetType == Float.class) && value instanceof Number n) {
            return n.floatValue();
        }

        // Booleans are never coerced, so a number or string passed for a boolean parameter rejects
        // the method.
        if ((targetType == boolean.class || targetType == Boolean.class) && value instanceof Boolean b) {
            return b;
        }

        // Any non-null value is accepted through toString; unlike Coerced, a Double 3.0 becomes
        // "3.0".
        if (targetType == String.class) {
            return value.toString();
        }

        // Maps and lists pass through as the same object, unconverted.
        if (Map.class.isAssignableFrom(targetType) && value instanceof Map<?, ?>) {
            return value;
        }

        if (List.class.isAssignableFrom(targetType) && value instanceof List<?>) {
            return value;
        }

        // Signals convertArguments to reject this candidate.
        return CastFail.INSTANCE;
    }

    private static String coerceToLuaString(Object value) {
        if (value == null) {
            return "nil";
        }

        if (value instanceof Boolean || value instanceof String) {
            return value.toString();
        }

        if (value instanceof Number n) {
            // The int cast saturates, so 1e10 does not equal the cast 2147483647 and keeps
            // "1.0E10"; 2.5 gives "2.5".
            double d = n.doubleValue();
            int i = (int) d;
            return i == d ? Integer.toString(i) : Double.toString(d);
        }

        return value.toString();
    }

    /**
     * Lua-like values pass through unchanged; any other object becomes its string form.
     */
    private static Object coerceOptionalValue(Object value) {
        if (value instanceof String || value instanceof Number || value instanceof Boolean
            || value instanceof Map<?, ?> || value instanceof List<?>) {
            return value;
        }

        return value.toString();
    }

    // Keeps only letters and digits, lower-cased, so e.g. "get_name" matches "getName"
    private static String normalizeMethodName(String name) {
        // "Get-Name2" becomes "getname2". Distinct names can collide, such as "get_name" and
        // "getName", and callers take the first match. isLetterOrDigit also keeps non-ASCII
        // letters.
        StringBuilder normalized = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                normalized.append(Character.toLowerCase(c));
            }
        }
        return normalized.toString();
    }

    @Nullable
    private static String[] getMethodNamesReflective(IPeripheral peripheral) {
        // Every failure gives null, including an exception thrown by getMethodNames itself, so the
        // caller cannot tell that case apart from an absent method.
        try {
            Method method = peripheral.getClass().getMethod("getMethodNames");
            if (method.getParameterCount() != 0) {
                return null;
            }

            Object value = method.invoke(peripheral);
            if (value instanceof String[] names) {
                return names;
            }
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalAccessException | InvocationTargetException e) {
            return null;
        }
    }

    @Nullable
    private static MethodResult tryCallDynamicReflective(IPeripheral peripheral, IComputerAccess computer,
        ILuaContext context, String requestedName, IArguments args) throws LuaException {
        // A null means there is no reflective name list, so the caller falls back to annotations.
        String[] methodNames = getMethodNamesReflective(peripheral);
        if (methodNames == null) {
            return null;
        }

        int methodId = -1;
        String requestedNormalized = normalizeMethodName(requestedName);
        for (int i = 0; i < methodNames.length; i++) {
            if (methodNames[i].equals(requestedName) || normalizeMethodName(methodNames[i]).equals(requestedNormalized)) {
                methodId = i;
                break;
            }
        }

        // Once names exist, a miss throws here, so the annotated methods are never tried for that
        // peripheral.
        if (methodId < 0) {
            throw new LuaException("No such method: " + requestedName);
        }

        try {
            // The declared signature must match these four parameter types exactly; the id passed
            // is the matched position in the reported names.
            Method callMethod = peripheral.getClass().getMethod("callMethod",
                IComputerAccess.class, ILuaContext.class, int.class, IArguments.class);
            Object value = callMethod.invoke(peripheral, computer, context, methodId, args);

            if (value == null) {
                return MethodResult.of();
            }

            if (value instanceof MethodResult methodResult) {
                return methodResult;
            }

            if (value instanceof Object[] values) {
                return MethodResult.of(values);
            }

            return MethodResult.of(value);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalAccessException e) {
            throw new LuaException("Cannot call method: " + requestedName);
        } catch (InvocationTargetException e) {
            throw luaError(e);
        }
    }

    /** The error a called method threw: a LuaException as it is, anything else as its message. */
    private static LuaException luaError(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof LuaException luaException) {
            return luaException;
        }

        // Only the message of a non-Lua exception survives; its type and stack trace are dropped.
        return new LuaException(cause == null ? "Error calling method" : cause.getMessage());
    }
}
