/*
 * A plain holder of the signed-in customer's fields, each defaulting to an empty string rather
 * than null.
 */
package ecommerce.plobalapps.shopify.data.models;

/** The signed-in customer. */
public class Customer {
    public String id = "";
    public String email = "";
    public String firstName = "";
    public String lastName = "";
    public String password = "";
}
