/*
 * Keeps a snapshot of the static fields found by scanning the compiled classes directory for the
 * listed package roots, and on each call writes the snapshot back and re-initialises the
 * preference manager. staticFields finds and loads the classes. reset takes the snapshot on its
 * first call only, so the state before the first test becomes the baseline for every later one.
 */
package shooter.two.purple;

import com.nortarix.global_module.utils.SharedPreferncesManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import shooter.two.purple.main.BubbleShooterOriginal;

/**
 * Robolectric keeps one class loader for the tests of a run, so static state would leak from one
 * test into the next. reset() (call it first in each test's @Before) puts every static field of the
 * program and its stand-ins back to its value at the first call, and points the preferences at
 * this test's application.
 */
public final class Statics {
    /**
     * Prefixes of paths relative to the classes directory; statics of classes outside these roots
     * are neither captured nor restored.
     */
    private static final String[] ROOTS = {"shooter/", "com/nortarix/", "com/facebook/", "com/applovin/",
            "com/google/firebase/", "com/appsflyer/", "com/android/billingclient/", "org/cocos2dx/"};
    /**
     * Maps each field to its first-seen value. An AtomicBoolean is stored as its boolean, and
     * collections and maps are stored as copies, so later changes to the live objects do not
     * change the baseline.
     */
    private static Map<Field, Object> sInitial;

    public static void reset() throws Exception {
        if (sInitial == null) {
            sInitial = new HashMap<>();
            for (Field field : staticFields()) {
                // The classes were already loaded with initialisation in staticFields, so these
                // are the values after static initialisers ran.
                Object value = field.get(null);
                if (value instanceof AtomicBoolean) {
                    value = ((AtomicBoolean) value).get();
                } else if (value instanceof Collection) {
                    value = new ArrayList<>((Collection<?>) value);
                } else if (value instanceof Map) {
                    value = new HashMap<>((Map<?, ?>) value);
                }
                sInitial.put(field, value);
            }
        }
        for (Map.Entry<Field, Object> entry : sInitial.entrySet()) {
            Field field = entry.getKey();
            Object current = field.get(null);
            // A collection or map whose contents already match the snapshot is skipped. Both sides
            // are compared as ArrayList or HashMap, so any collection is compared in iteration
            // order.
            if (current instanceof Collection && new ArrayList<>((Collection<?>) current).equals(entry.getValue())
                    || current instanceof Map && new HashMap<>((Map<?, ?>) current).equals(entry.getValue())) {
                continue;
            }
            // Final fields cannot be reassigned, so an AtomicBoolean or a final collection or map
            // is refilled in place. A non-final field is reassigned, and a final field of any
            // other type is left as it is.
            if (current instanceof AtomicBoolean) {
                ((AtomicBoolean) current).set((Boolean) entry.getValue());
            } else if (current instanceof Collection && Modifier.isFinal(field.getModifiers())) {
                ((Collection<Object>) current).clear();
                ((Collection<Object>) current).addAll((Collection<?>) entry.getValue());
            } else if (current instanceof Map && Modifier.isFinal(field.getModifiers())) {
                ((Map<Object, Object>) current).clear();
                ((Map<Object, Object>) current).putAll((Map<?, ?>) entry.getValue());
            } else if (!Modifier.isFinal(field.getModifiers())) {
                field.set(null, entry.getValue());
            }
        }
        // The private preferences handle is set to null by reflection, and init is then called
        // with the application of the current test.
        Field prefs = SharedPreferncesManager.class.getDeclaredField("sSharedPrefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        SharedPreferncesManager.init(RuntimeEnvironment.getApplication());
    }

    private static List<Field> staticFields() throws Exception {
        // Finds the classes root by resolving the .class resource of BubbleShooterOriginal and
        // cutting its relative path off the end. For
        // .../classes/shooter/two/purple/main/BubbleShooterOriginal.class the root is
        // .../classes/. Only that directory is walked.
        String self = BubbleShooterOriginal.class.getName().replace('.', '/') + ".class";
        String path = Statics.class.getClassLoader().getResource(self).getPath();
        Path classes = new File(path.substring(0, path.length() - self.length())).toPath();
        List<Field> fields = new ArrayList<>();
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Dropping the 6-character ".class" suffix and turning '/' into '.' gives the
                // binary class name, and nested classes come out as Outer$Inner.
                String name = classes.relativize(file).toString();
                if (!name.endsWith(".class") || Stream.of(ROOTS).noneMatch(name::startsWith)) {
                    continue;
                }
                // initialize=true runs static initialisers now, so the values that reset reads
                // first are the initialised ones.
                Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), true, Statics.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    // Synthetic fields and final primitive or String constants are skipped. Every
                    // other static field, final or not, is tracked.
                    if (Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()
                            && !(Modifier.isFinal(field.getModifiers()) && (field.getType().isPrimitive() || field.getType() == String.class))) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
        }
        return fields;
    }
}
