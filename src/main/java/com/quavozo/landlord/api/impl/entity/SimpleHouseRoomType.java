/*
 * Describes a house layout as id/text pairs for room, hall, toilet, kitchen, balcony, building
 * area, orientation, floar, allFloar, house type and building type.
 */
package com.quavozo.landlord.api.impl.entity;

public class SimpleHouseRoomType {

	/**
	 * Each attribute comes as an Id field followed by its Text field; nothing in this class keeps
	 * the two in step, so callers must set both together.
	 */
	public String roomId;
	public String roomText;
	public String hallId;
	public String hallText;
	public String toiletId;
	public String toiletText;
	public String kitchenId;
	public String kitchenText;
	public String balconyId;
	public String balconyText;
	public String buildingAreaId;
	public String buildingAreaText;
	public String orientationId;
	public String orientationText;
	public String floarId;
	public String floarText;
	public String allFloarId;
	public String allFloarText;
	public String houseTypeId;
	public String houseTypeText;
	public String buildingTypeId;
	public String buildingTypeText;

	@Override
	public String toString() {
		// Prints all twenty-two fields in declaration order, each id before its text, for logging.
		return "SimpleHouseRoomType [roomId=" + roomId + ", roomText=" + roomText +
				", hallId=" + hallId + ", hallText=" + hallText + ", toiletId=" + toiletId +
				", toiletText=" + toiletText + ", kitchenId=" + kitchenId + ", kitchenText=" +
				kitchenText + ", balconyId=" + balconyId + ", balconyText=" + balconyText +
				", buildingAreaId=" + buildingAreaId + ", buildingAreaText=" + buildingAreaText +
				", orientationId=" + orientationId + ", orientationText=" + orientationText +
				", floarId=" + floarId + ", floarText=" + floarText + ", allFloarId=" + allFloarId +
				", allFloarText=" + allFloarText + ", houseTypeId=" + houseTypeId + ", houseTypeText=" +
				houseTypeText + ", buildingTypeId=" + buildingTypeId + ", buildingTypeText=" + buildingTypeText + "]";
	}

}
