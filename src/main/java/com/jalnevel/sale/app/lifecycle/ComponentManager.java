/*
 * Keeps a set of Component objects keyed by their toString() value and passes each lifecycle call
 * on to all of them. Components join either through a direct register call or through the static
 * attach helpers, which accept any LifecycleOwner target. startAll, pauseAll, resumeAll, stopAll
 * and exitAll each walk the map in HashMap order, which is unspecified, so components must not
 * rely on being called in registration order. exitAll also switches the Bluetooth adapter off when
 * AppManager reports no remaining activities.
 */
package com.jalnevel.sale.app.lifecycle;

import android.bluetooth.BluetoothAdapter;

import com.jalnevel.sale.app.AppManager;

import java.util.HashMap;
import java.util.Map;

public class ComponentManager implements LifecycleOwner {

    /**
     * Created lazily on the first register call and null until then, which is why every *All
     * method checks for null before iterating.
     */
    private HashMap<String, Component> components;


    public static void attach(Component component, Object target) {
        attachChecked(component, target, true);
    }

    /**
     * Registers the component with target and returns true when target is a LifecycleOwner.
     * Otherwise it returns false, or throws IllegalArgumentException when force is true. attach
     * always passes force=true, so a target that is not an owner always throws there.
     */
    public static boolean attachChecked(Component component, Object target, boolean force) {
        boolean ret = false;
        if (target instanceof LifecycleOwner) {
            ((LifecycleOwner) target).register(component);
            ret = true;
        } else if (force) {
            throw new IllegalArgumentException("componentContainerContext should implements IComponentContainer");
        }
        return ret;
    }

    @Override
    public void register(Component component) {
        if (component != null) {
            if (components == null) {
                components = new HashMap<String, Component>();
            }
            // Keyed by toString(), so two components with equal toString() values replace each
            // other and only the later one receives lifecycle calls. Registering the same instance
            // again is harmless, and a null component is ignored.
            components.put(component.toString(), component);
        }
    }

    public void startAll() {
        if (components != null) {
            for (Map.Entry<String, Component> entry : components.entrySet()) {
                Component c = entry.getValue();
                if (c != null) {
                    c.start();
                }
            }
        }
    }

    public void stopAll() {
        if (components != null) {
            for (Map.Entry<String, Component> entry : components.entrySet()) {
                Component c = entry.getValue();
                if (c != null) {
                    c.stop();
                }
            }
        }
    }

    public void pauseAll() {
        if (components != null) {
            for (Map.Entry<String, Component> entry : components.entrySet()) {
                Component c = entry.getValue();
                if (c != null) {
                    c.pause();
                }
            }
        }
    }

    public void resumeAll() {
        if (components != null) {
            for (Map.Entry<String, Component> entry : components.entrySet()) {
                Component c = entry.getValue();
                if (c != null) {
                    c.resume();
                }
            }
        }
    }

    public void exitAll() {
        if (components != null) {
            for (Map.Entry<String, Component> entry : components.entrySet()) {
                Component c = entry.getValue();
                if (c != null) {
                    c.exit();
                }
            }
            // Turn Bluetooth off once no activities remain
            if (AppManager.getInstance().getActivities().size() == 0) {
                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                // getDefaultAdapter returns null on hardware without Bluetooth, and the isEnabled
                // test skips an adapter that is already off.
                if (btAdapter != null && btAdapter.isEnabled()) {
                    btAdapter.disable();
                }
            }
        }
    }


}
