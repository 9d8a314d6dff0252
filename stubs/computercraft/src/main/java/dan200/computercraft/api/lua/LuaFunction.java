// Stand-in for CC: Tweaked's LuaFunction (see README).
package dan200.computercraft.api.lua;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LuaFunction {
    String[] value() default {};

    /** The function runs on the server thread, not the computer's. */
    boolean mainThread() default false;
}
