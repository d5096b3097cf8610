/*
 * One string setting, null until setImage_view_type is called; values other than "square" and
 * "vertical" are not rejected.
 */
package privaza.android.baselib.model;

public class ImageConfigModel {
    /** "square" or "vertical". */
    private String image_view_type;

    public String getImage_view_type() {
        return image_view_type;
    }

    public void setImage_view_type(String image_view_type) {
        this.image_view_type = image_view_type;
    }
}
