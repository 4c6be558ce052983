/*
 * Drives one MyModule instance from a script, so state such as a login carries from call to call.
 * Each listed call is looked up by name through reflection, its parameters are filled, and it is
 * invoked in file order. After every call the main looper is drained, so answers posted there
 * print before the next call starts.
 */
package com.lms.mylibrary2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Does the uni-app host's part: runs MyModule in an Activity and makes the JavaScript calls listed in
 * the JSON file named by -Dcalls, such as [["Init","key","secret"],["Login","alice","pw",""]].
 * Each callback prints one line, "Name: {json}", or "Name#2: {json}" for a method's second callback.
 * Run: mvn -q test -Dtest=UniAppHost -Dcalls=example/calls.json
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHost {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyModule module = new MyModule();
        module.mUniSDKInstance = new UniSDKInstance(activity);

        String calls = new String(Files.readAllBytes(Paths.get(System.getProperty("calls"))), StandardCharsets.UTF_8);
        for (Object entry : JSON.parseArray(calls)) {
            JSONArray call = (JSONArray) entry;
            String name = call.getString(0);
            Method method = findMethod(name);
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            // Index 0 is the method name, so values start at 1. Callback parameters take no value
            // from the list, so ["Login","alice","pw",""] fills Login's three strings.
            int given = 1;
            int callbacks = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == UniJSCallback.class) {
                    // The label is fixed before the lambda captures it, so a callback answering
                    // later still prints under its own name.
                    String label = ++callbacks == 1 ? name : name + "#" + callbacks;
                    args[i] = (UniJSCallback) data -> System.out.println(label + ": " + JSON.toJSONString(data));
                } else {
                    // fastjson converts the next value to the parameter's declared type.
                    args[i] = call.getObject(given++, types[i]);
                }
            }
            method.invoke(module, args);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Method findMethod(String name) {
        for (Method method : MyModule.class.getMethods()) {
            // Only annotated public methods count; if several share a name, the first one
            // getMethods returns is used, and that order is not defined.
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
                return method;
            }
        }
        throw new IllegalArgumentException("No JavaScript method " + name);
    }
}
