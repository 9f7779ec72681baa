package com.quavozo.landlord.api.impl;

import java.util.List;

/**
 * The services a house has opened (SelectHouseResourceServiceApi): the dates its ads run, as
 * yyyy-MM-dd.
 */
public class HouseResourceService {
    /**
     * Null, not an empty list, when the reply carries no adsDates.
     */
    public List<String> adsDates;
}
