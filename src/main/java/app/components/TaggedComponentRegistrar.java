package app.components;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.tracing.FirebaseTrace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Wraps the factory of each named component so that its creation runs inside a trace section. */
public class TaggedComponentRegistrar implements ComponentRegistrarProcessor {
    public TaggedComponentRegistrar() {
    }

    @Override
    public List processRegistrar(ComponentRegistrar registrar) {
        ArrayList components = new ArrayList();
        Iterator iterator = registrar.getComponents().iterator();

        while (iterator.hasNext()) {
            Component component = (Component) iterator.next();
            String name = component.getName();
            Component tracedComponent = component;
            // Components without a name are added unchanged; only named ones are traced.
            if (name != null) {
                // The lambda calls the factory of the captured original component, so the traced
                // copy delegates to the untraced factory and never to itself.
                tracedComponent = component.withFactory(container -> {
                    try {
                        FirebaseTrace.pushTrace(name);
                        return component.getFactory().create(container);
                    } finally {
                        // Runs in finally so the section is ended even when the factory throws,
                        // keeping begin and end calls paired.
                        FirebaseTrace.popTrace();
                    }
                });
            }

            components.add(tracedComponent);
        }

        return components;
    }
}
