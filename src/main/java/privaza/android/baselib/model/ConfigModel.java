/*
 * Three untyped Object slots with plain getters and setters. Nothing here fixes their runtime
 * types, so each reader must cast to the type the writer stored, and an unset slot returns null.
 */
package privaza.android.baselib.model;

/**
 * Carries a config answer: object2 the my-orders links, object3 the order the button conditions
 * are evaluated against, object4 the my-orders buttons.
 */
public class ConfigModel {
    private Object object2;
    private Object object3;
    private Object object4;

    public Object getObject2() {
        return object2;
    }

    public void setObject2(Object object2) {
        this.object2 = object2;
    }

    public Object getObject3() {
        return object3;
    }

    public void setObject3(Object object3) {
        this.object3 = object3;
    }

    public Object getObject4() {
        return object4;
    }

    public void setObject4(Object object4) {
        this.object4 = object4;
    }
}
