/*
 * Plain getters and setters over one record type used at two levels: a country holds its provinces
 * as CountryModel instances of the same shape. The collections start empty rather than null, and
 * the getters hand out the live collections, so changes made through them alter this model.
 */
package privaza.android.baselib.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A country, or a province of one (then country_id is its country and provinces is empty).
 * translations maps a language code to the name in that language.
 */
public class CountryModel {
    /**
     * id and country_id default to 0, so an unset country_id cannot be told apart from an id of 0.
     */
    private long id;
    private long country_id;
    private String name;
    private String code;
    private double tax;
    private String tax_name;
    private String tax_type;
    private HashMap<String, String> translations = new HashMap<>();
    private ArrayList<CountryModel> provinces = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCountry_id() {
        return country_id;
    }

    public void setCountry_id(long country_id) {
        this.country_id = country_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public String getTax_name() {
        return tax_name;
    }

    public void setTax_name(String tax_name) {
        this.tax_name = tax_name;
    }

    public String getTax_type() {
        return tax_type;
    }

    public void setTax_type(String tax_type) {
        this.tax_type = tax_type;
    }

    public HashMap<String, String> getTranslations() {
        return translations;
    }

    /**
     * Replaces the map reference; passing null makes getTranslations return null from then on.
     */
    public void setTranslations(HashMap<String, String> translations) {
        this.translations = translations;
    }

    public ArrayList<CountryModel> getProvinces() {
        return provinces;
    }

    /**
     * As with translations, a null here replaces the empty default.
     */
    public void setProvinces(ArrayList<CountryModel> provinces) {
        this.provinces = provinces;
    }
}
