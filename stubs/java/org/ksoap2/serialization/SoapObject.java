// Replacement for ksoap2's SoapObject: a named element of the SOAP body and its properties in order
// (SoapPrimitive for text, SoapObject for nested elements; values added by the app are written as
// their text).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<>();
    final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    /** The text of the named property; a property that is absent throws. */
    public String getPropertyAsString(String name) {
        int index = propertyNames.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return String.valueOf(propertyValues.get(index));
    }

    /** The text of the named primitive property, or "" where it is absent, empty or not a primitive. */
    public String getPrimitivePropertyAsString(String name) {
        int index = propertyNames.indexOf(name);
        Object value = index < 0 ? null : propertyValues.get(index);
        if (!(value instanceof SoapPrimitive) || value.toString().isEmpty()) {
            return "";
        }
        return value.toString();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (int i = 0; i < propertyValues.size(); i++) {
            text.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        }
        return text.append('}').toString();
    }
}
