/*
 * Holds the course list Gson reads from the "list" key and lazily groups it by product number. The
 * first getProducts call builds both maps; getCourses(int) returns null until then, so it must be
 * called after getProducts.
 */
package com.teltario.newaa.webservice.item.asusschool;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CourseInfoItem {

    @SerializedName("list")
    private List<CourseItem> courses;
    private HashMap<Integer, String> products;
    private HashMap<Integer, List<CourseItem>> productCourses;

    public List<CourseItem> getCourses() {
        return courses;
    }

    public List<CourseItem> getCourses(int productNo) {
        if (productCourses == null) {
            return null;
        }
        return productCourses.get(productNo);
    }

    public HashMap<Integer, String> getProducts() {
        if (products == null) {
            products = new HashMap<Integer, String>();
            productCourses = new HashMap<Integer, List<CourseItem>>();
            // For product numbers 1, 2, 1 in course order this yields products {1, 2} and
            // productCourses 1 → [first, third], 2 → [second]; the first name seen for a number is
            // kept.
            for (CourseItem c : courses) {
                if (!products.containsKey(c.getProductNo())) {
                    products.put(c.getProductNo(), c.getProductName());
                    productCourses.put(c.getProductNo(), new ArrayList<CourseItem>());
                }
                productCourses.get(c.getProductNo()).add(c);
            }
        }
        return products;
    }

}
