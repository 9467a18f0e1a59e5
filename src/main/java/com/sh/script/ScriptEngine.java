package com.sh.script;

import com.google.common.reflect.ClassPath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the script classes of a package (and its sub-packages) from the class path. An empty or
 * missing package loads nothing.
 */
public final class ScriptEngine {

    private static final Logger log = LoggerFactory.getLogger(ScriptEngine.class);

    private ScriptEngine() {
    }

    public static void load(String pkg) throws Exception {
        ClassLoader loader = ScriptEngine.class.getClassLoader();
        int count = 0;
        for (ClassPath.ClassInfo info : ClassPath.from(loader).getTopLevelClassesRecursive(pkg)) {
            Class.forName(info.getName(), true, loader);
            count++;
        }
        log.info("loaded {} script classes from {}", count, pkg);
    }
}
