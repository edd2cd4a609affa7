/*
 * Collects store records as parallel lists, one list per attribute, with coordinates kept as
 * Double and everything else as String. Each setter appends one value instead of replacing one,
 * and each getter returns the backing list itself, so a caller's edits change this object. Only
 * position ties a store's values together: they line up at the same index across lists only when
 * every setter is called once per store, in the same store order.
 */
package com.ec.rpc.configuration;

import java.util.ArrayList;

public class StoreData {

    /**
     * Package-private, so classes in this package can reach the lists directly and bypass the
     * setters; null entries are accepted because ArrayList allows them.
     */
    ArrayList<String> id = new ArrayList<String>();
    ArrayList<String> storename = new ArrayList<String>();
    ArrayList<Double> storelat = new ArrayList<Double>();
    ArrayList<Double> storelng = new ArrayList<Double>();
    ArrayList<String> number = new ArrayList<String>();
    ArrayList<String> address = new ArrayList<String>();
    ArrayList<String> zipcode = new ArrayList<String>();
    ArrayList<String> city = new ArrayList<String>();
    ArrayList<String> country = new ArrayList<String>();
    ArrayList<String> telephone = new ArrayList<String>();
    ArrayList<String> size = new ArrayList<String>();
    ArrayList<String> products = new ArrayList<String>();
    ArrayList<String> roomsettings = new ArrayList<String>();
    ArrayList<String> reallifehomes = new ArrayList<String>();
    ArrayList<String> cashlanes = new ArrayList<String>();
    ArrayList<String> restaurantseating = new ArrayList<String>();
    ArrayList<String> coworkers = new ArrayList<String>();
    ArrayList<String> parkingspaces = new ArrayList<String>();
    ArrayList<String> visitors = new ArrayList<String>();
    ArrayList<String> openingdate = new ArrayList<String>();
    ArrayList<String> relocationdate = new ArrayList<String>();
    ArrayList<String> openingyear = new ArrayList<String>();

    /**
     * Each getter hands out the live list without copying it, and no method here removes or clears
     * entries.
     */
    public ArrayList<String> getAddress() {
        return address;
    }

    public ArrayList<String> getCashlanes() {
        return cashlanes;
    }

    public ArrayList<String> getCity() {
        return city;
    }

    public ArrayList<String> getCountry() {
        return country;
    }

    public ArrayList<String> getCoworkers() {
        return coworkers;
    }

    /**
     * Returns storelat, which pairs by index with the list from getlongtitude, so both need a
     * value for every store.
     */
    public ArrayList<Double> getLatitude() {
        return storelat;
    }

    public ArrayList<Double> getlongtitude() {
        return storelng;
    }

    /**
     * Returns the list that setNumber appends to.
     */
    public ArrayList<String> getNummber() {
        return number;
    }

    public ArrayList<String> getOpeningdate() {
        return openingdate;
    }

    public ArrayList<String> getOpeningyear() {
        return openingyear;
    }

    public ArrayList<String> getParkingspaces() {
        return parkingspaces;
    }

    public ArrayList<String> getProducts() {
        return products;
    }

    public ArrayList<String> getRealLifeHomes() {
        return reallifehomes;
    }

    public ArrayList<String> getRelocationDate() {
        return relocationdate;
    }

    public ArrayList<String> getRestaurantSeating() {
        return restaurantseating;
    }

    public ArrayList<String> getRoomSettings() {
        return roomsettings;
    }

    public ArrayList<String> getSize() {
        return size;
    }

    public ArrayList<String> getTelephone() {
        return telephone;
    }

    public ArrayList<String> getVisitors() {
        return visitors;
    }

    public ArrayList<String> getZipcode() {
        return zipcode;
    }

    public ArrayList<String> getStoreId() {
        return id;
    }

    public ArrayList<String> getStorename() {
        return storename;
    }

    /**
     * Appends a value, so calling it twice for one store shifts every later address one index
     * ahead of the other lists.
     */
    public void setAddress(String address) {
        this.address.add(address);
    }

    public void setCashlanes(String cashlanes) {
        this.cashlanes.add(cashlanes);
    }

    public void setCity(String city) {
        this.city.add(city);
    }

    public void setCountry(String country) {
        this.country.add(country);
    }

    public void setCoworkers(String coworkers) {
        this.coworkers.add(coworkers);
    }

    /**
     * A null Double is stored as given, so callers that unbox entries from getLatitude would then
     * get a NullPointerException.
     */
    public void setLatitude(Double lat) {
        this.storelat.add(lat);
    }

    public void setLongtitude(Double lng) {
        this.storelng.add(lng);
    }

    public void setNumber(String no) {
        this.number.add(no);
    }

    public void setOpeningdate(String openingdate) {
        this.openingdate.add(openingdate);
    }

    public void setOpeningyear(String openingyear) {
        this.openingyear.add(openingyear);
    }

    public void setParkingspaces(String parkingspaces) {
        this.parkingspaces.add(parkingspaces);
    }

    public void setProducts(String products) {
        this.products.add(products);
    }

    public void setRealLifeHomes(String reallifehomes) {
        this.reallifehomes.add(reallifehomes);
    }

    public void setRelocationDate(String relocationdate) {
        this.relocationdate.add(relocationdate);
    }

    public void setRestaurantSeating(String restaurantseating) {
        this.restaurantseating.add(restaurantseating);
    }

    public void setRoomSettings(String roomsettings) {
        this.roomsettings.add(roomsettings);
    }

    public void setSize(String size) {
        this.size.add(size);
    }

    public void setTelephone(String telephone) {
        this.telephone.add(telephone);
    }

    public void setVisitors(String visitors) {
        this.visitors.add(visitors);
    }

    public void setZipcode(String zipcode) {
        this.zipcode.add(zipcode);
    }

    /**
     * Appends to the list getStoreId returns; when calls stay aligned, an id's index here is that
     * store's index in every other list.
     */
    public void setStoreId(String id) {
        this.id.add(id);
    }

    public void setStorename(String name) {
        this.storename.add(name);
    }
}
