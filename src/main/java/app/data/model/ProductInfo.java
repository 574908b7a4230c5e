/*
 * Plain holder for product attributes, image URL, SKU and price.
 */
package app.data.model;

public class ProductInfo {

    public String brand;
    public String model;
    public String color;
    public String size;
    public String imageUrl;
    public String sku;
    public double price;

}
