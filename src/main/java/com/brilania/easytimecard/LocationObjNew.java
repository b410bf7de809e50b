/*
 * Holds one stored location, its latitude, longitude and either an address line or AddressMaker's
 * error text, as passed to Workhistory.locationInsertNew.
 */
package com.brilania.easytimecard;

public class LocationObjNew {

    private double latitude;
    private double longitutde;
    /**
     * Null after the no-argument constructor until setAddress is called.
     */
    private String address = null;


    public LocationObjNew(){}

    public LocationObjNew(double latitude, double longitude, String address){

        this.latitude = latitude;
        this.longitutde = longitude;
        this.address = address;

    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitutde = longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitutde() {
        return longitutde;
    }

    public String getAddress() {
        return address;
    }
}
