/*
 * Requires at runtime that an object's class is a static member class. In debug builds it also
 * checks, on background tasks, that neither that class nor its superclasses below Object declare a
 * field of type Context, Fragment or View or a subtype of these. Each class name is analysed at
 * most once through a shared static map, and each superclass is queued as its own task.
 */
package support.vx.util;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.ConcurrentHashMap;

import support.vx.app.SupportData;
import support.vx.lang.Logx;

public class ClassUtil {

    /**
     * 要求对象的类必须是 static 内部类，否则抛出异常
     * 调试版本下会生成后台任务异步分析该类的成员类型
     */
    public static void needStaticMemberObject(Object object) {
        if (object != null) {
            Class<?> clazz = object.getClass();
            String classname = clazz.getName();
            int modifier = object.getClass().getModifiers();
            // Anonymous, local, top-level and non-static inner classes all fail this test and
            // cause the exception.
            boolean abnormal = clazz.isMemberClass() && Modifier.isStatic(modifier);
            if (!abnormal) {
                throw new IllegalArgumentException("\u6b64\u5904\u9700\u8981\u4f7f\u7528static\u7c7b\u578b\u7684\u5185\u90e8\u7c7b\u5b9e\u73b0 " + classname);
            }
            SupportData supportData = SupportData.getInstance();
            if (supportData.isDebugVersion()) {
                supportData.postBackgroundRunnable(new StaticMemberObjectAnalysisTask(clazz));
            }
        }
    }

    private static class StaticMemberClassError extends Error {
        private static final long serialVersionUID = 8496724273771437098L;
        public StaticMemberClassError(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * 分析类的成员类型，发现 Context、Fragment、View 类型的成员时抛出错误
     * 每个 Class 只分析一次, 并继续分析其父类直到 Object 为止
     */
    private static class StaticMemberObjectAnalysisTask implements Runnable {

        /**
         * Maps each analysed class name to its class, shared by every task so that no name is
         * analysed twice.
         */
        private static final ConcurrentHashMap<String, Class<?>> sClassMap = new ConcurrentHashMap<String, Class<?>>();
        private static final Class<?>[] CLASSES = new Class<?>[] { Context.class, Fragment.class, View.class };

        private final Class<?> mClazz;

        public StaticMemberObjectAnalysisTask(Class<?> clazz) {
            mClazz = clazz;
        }

        @Override
        public void run() {
            final String classname = mClazz.getName();
            if (sClassMap.get(classname) == null) {
                // put returns any earlier entry, so if two tasks pass the get check together, only
                // the one that sees null analyses the class.
                Class<?> clazz = sClassMap.put(classname, mClazz);
                if (clazz == null) {
                    Logx.d("AnalysisTask\u5206\u6790\u7c7b:" + classname);
                    Field[] fields = mClazz.getDeclaredFields();
                    if (fields != null) {
                        // 当前成员对象
                        for (Field field : fields) {
                            Class<?> clazzName = field.getType();
                            for (Class<?> clazzTemp:CLASSES) {
                                // Only declared fields of this class are checked here; inherited
                                // ones are covered by the superclass tasks queued below, and a
                                // match stops the analysis with an Error.
                                if (clazzTemp.isAssignableFrom(clazzName)) {
                                    throw new StaticMemberClassError(mClazz.getName() + "\n\u9519\u8bef\u7684\u6210\u5458\u7c7b\u578b(\u4f7f\u7528weak\u66ff\u4ee3\u5b9e\u73b0)" + field.getName() + ":" + clazzName.getName());
                                }
                            }
                        } // end for
                    } // end if
                    // 继承链
                    final Class<?> superClazz = mClazz.getSuperclass();
                    // The chain ends at Object or at a null superclass.
                    if (superClazz != null && !superClazz.equals(Object.class)) {
                        SupportData.getInstance().postBackgroundRunnable(new StaticMemberObjectAnalysisTask(superClazz));
                    } // end if
                } // end if
            } // end if
        } // end func
    } // end class
}
