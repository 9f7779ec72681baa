/*
 * Static lookup helpers that translate between the Chinese labels shown for rental listings and
 * the string or integer codes stored for them, in both directions. Each method is a standalone
 * chain of equals checks or a switch, except two that index into static lists filled once by
 * static initializers when the class loads and only read afterwards. No method changes shared
 * state, so calls can come in any order. Most methods call equals on their argument, so a null
 * argument throws NullPointerException. Unmatched input gets a fallback that differs per method:
 * null, 0, "", " " or a list's first entry.
 */
package com.quavozo.landlord.api.impl;

import java.util.ArrayList;
import java.util.List;

import support.vx.util.EmptyUtil;

public class ConstantValues {
	/**
	 * 中文转ID部分
	 */
	
	/**将几室转换为相应的ID.*/
	public static String getRoomId(String room) {
		// Matches the exact label only and returns null for anything else, e.g. "三居" gives "3" and
		// "3居" gives null.
		return room.equals("一居") ? "1"
			: room.equals("两居") ? "2"
			      : room.equals("三居") ? "3" 
			      : room.equals("四居") ? "4"
			            : room.equals("五居以上") ? "5" : null;
	}

	
	/**将住宅/公寓/别墅转换为相应的ID.*/
	public static String getPropertyTypeId(String propertyType) {
		// Codes 1 to 3 are the same ones getpropertyTypeStr turns back into these labels; any
		// other label returns null.
		return propertyType.equals("住宅") ? "1"
			: propertyType.equals("公寓") ? "2"
				:propertyType.equals("别墅")?"3":null ;
	}

	
	/**将房屋价格选项转换为相应的价格区间.*/
	public static String getPrice(String Towards) {
		// Returns a "min-max元" range string in which 0 marks an open end, e.g. "1500以下" gives
		// "0-1500元" and "8000元以上" gives "8000-0元". Input must equal a label exactly, so
		// "5000-8000" matches while "5000-8000元" returns null.
		return Towards.equals("1500以下") ? "0-1500元"
			: Towards.equals("1500-3000元") ? "1500-3000元"
				: Towards.equals("3000-5000元")?"3000-5000元" 
				: Towards.equals("5000-8000")?"5000-8000元" 
				:Towards.equals("8000元以上")?"8000-0元" : null;
	}
	
	/**将面积选项转换为相应的面积区间.*/
	public static String getArea(String Towards) {
		// Uses the same open-end convention as getPrice, e.g. "50平以下" gives "0-50平" and "200平以上"
		// gives "200-0平".
		return Towards.equals("50平以下") ? "0-50平"
			: Towards.equals("50-70平") ? "50-70平"
				: Towards.equals("70-90平") ? "70-90平"
				: Towards.equals("90-110平")?"90-110平" 
				: Towards.equals("110-150平")?"110-150平" 
				: Towards.equals("150-200平")?"150-200平"
				:Towards.equals("200平以上")?"200-0平" : null;
	}
	
	
	/**将朝向转换为相应的ID.*/
	public static String getTowardsId(String Towards) {
		// Codes 1 to 10 equal the ORIENTATION indexes read by getOrientation, so
		// getOrientation(getTowardsId("东南")) returns "东南" through code "5".
		return Towards.equals("东") ? "1" 
			: Towards.equals("南") ? "2"
				: Towards.equals("西")?"3" 
				: Towards.equals("北") ? "4" 
				:Towards.equals("东南") ? "5"
				:Towards.equals("东北") ? "6" 
				:Towards.equals("西南") ? "7" 
				:Towards.equals("西北") ? "8" 
				:Towards.equals("南北") ?"9"
				:Towards.equals("东西") ? "10":null ;
	}

	
	/**服务项id转换为中文;*/
	public static String getServiceItem(String typeID) {
		// Turns service codes "1" to "4" into labels; any other code returns null.
		return typeID.equals("1") ? "自助看房" 
			: typeID.equals("2") ? "远程看房" 
				: typeID.equals("3") ? "带看房源"
				:typeID.equals("4")?"全程代办":null ;
	}
	
	/**照片类型的ID转换为中文*/
	public static String getPictureType(String typeID) {
		// Uppercase and lowercase codes are both listed, so "BEDROOM" and "bedroom" both give
		// "卧室图", but mixed case such as "Bedroom" returns null.
		return typeID.equals("ROOMTYPE") ? "户型图" 
			: typeID.equals("BEDROOM") ? "卧室图" 
				: typeID.equals("LIVINGROOM") ? "客厅图"
				: typeID.equals("roomtype") ? "户型图" 
				: typeID.equals("bedroom") ? "卧室图" 
				: typeID.equals("livingroom") ? "客厅图":null;
	}
	
	/**
	 * Holds feature labels in insertion order with "不限" at index 0; the static block below fills
	 * it once at class load.
	 */
	private static final List<String> FEATURSE = new ArrayList<String>();
	static {
		FEATURSE.add("不限");
		FEATURSE.add("交通便利");
		FEATURSE.add("Loft");
		FEATURSE.add("小户型");
		FEATURSE.add("采光好");
		FEATURSE.add("地铁房");
		FEATURSE.add("学区房");
		FEATURSE.add("首次出租");
		FEATURSE.add("可注册公司");
		FEATURSE.add("南北通透");
		FEATURSE.add("周边配套齐全");
	}
	/**
	 * Holds facility labels in insertion order with "不限" at index 0; "可上网" is added twice, at
	 * index 3 and index 17.
	 */
	private static final List<String> SUPPORTING = new ArrayList<String>();
	static {
		SUPPORTING.add("不限");
		SUPPORTING.add("拎包入住");
		SUPPORTING.add("家电齐全");
		SUPPORTING.add("可上网");
		SUPPORTING.add("可做饭");
		SUPPORTING.add("可洗澡");
		SUPPORTING.add("空调房");
		SUPPORTING.add("可看电视");
		SUPPORTING.add("有暖气");
		SUPPORTING.add("有车位");
		SUPPORTING.add("有车库");
		SUPPORTING.add("有露台");
		SUPPORTING.add("有阁楼");
		SUPPORTING.add("游泳池");
		SUPPORTING.add("阳光房");
		SUPPORTING.add("有电梯");
		SUPPORTING.add("地下室");
		SUPPORTING.add("可上网");
		SUPPORTING.add("煤气/天然气");
		SUPPORTING.add("花园");
		SUPPORTING.add("货梯");
	}
    /**
     * 将配套设施转换为相应的ID.
     */
	 public static int getSupportingId(String supportingStr){
	        // Stays 0 when no label matches. The first matching branch wins, so "可上网" always
	        // yields 3. Matching is exact, so "电视" gives 7 while "可看电视", as stored in SUPPORTING,
	        // gives 0.
	        int i = 0;
	        if (supportingStr.equals("拎包入住")) {
		        i = 1;
		    } else if (supportingStr.equals("家电齐全")) {
		        i = 2;
		    } else if (supportingStr.equals("可上网")) {
		        i = 3;
		    } else if (supportingStr.equals("可做饭")) {
		        i = 4;
		    } else if (supportingStr.equals("可洗澡")) {
		        i = 5;
		    } else if (supportingStr.equals("空调房")) {
		        i = 6;
		    } else if (supportingStr.equals("电视")) {
		        i = 7;
		    } else if (supportingStr.equals("有暖气")) {
		        i = 8;
		    } else if (supportingStr.equals("有车位")) {
		        i = 9;
		    } else if (supportingStr.equals("有车库")) {
		        i = 10;
		    } else if (supportingStr.equals("有露台")) {
		        i = 11;
		    } else if (supportingStr.equals("有阁楼")) {
		        i = 12;
		    } else if (supportingStr.equals("游泳池")) {
		        i = 13;
		    } else if (supportingStr.equals("阳光房")) {
		        i = 14;
		    } else if (supportingStr.equals("电梯")) {
		        i = 15;
		    } else if (supportingStr.equals("地下室")) {
		        i = 16;
		    } else if (supportingStr.equals("可上网")) {
		        i = 17;
		    } else if (supportingStr.equals("煤气/天然气")) {
		        i = 18;
		    } else if (supportingStr.equals("花园")) {
		        i = 19;
		    } else if (supportingStr.equals("衣柜")) {
		        i = 20;
		    } else if (supportingStr.equals("冰箱")) {
		        i = 21;
		    } else if (supportingStr.equals("洗衣机")) {
		        i = 22;
		    } else if (supportingStr.equals("微波炉")) {
		        i = 23;
		    }
	        return i;
	 }
	/**
	 * 将房源特色转换为相应的ID.
	 */
	public static int getFeatureId(String featureStr){
		// IDs are not contiguous, e.g. "交通便利" gives 1 and "赠免租期" gives 36; 0 means no match. The
		// first matching branch wins, so "独栋" yields 29.
		int i=0;
		if (featureStr.equals("底层沿街")) {
		        i = 23;
		    } else if (featureStr.equals("临近地铁")) {
		        i = 24;
		    } else if (featureStr.equals("学校周边")) {
		        i =25;
		    } else if (featureStr.equals("繁华地段")) {
		        i = 26;
		    } else if (featureStr.equals("带车位")) {
		        i = 27;
		    } else if (featureStr.equals("可分隔两层")) {
		        i = 28;
		    } else if (featureStr.equals("独栋")) {
		        i = 29;
		    } else if (featureStr.equals("大开间")) {
		        i = 30;
		    } else if (featureStr.equals("高回报率")) {
		        i = 31;
		    } else if (featureStr.equals("赠免租期")) {
		        i = 36;
		    } else if (featureStr.equals("交通便利")) {
		        i = 1;
		    } else if (featureStr.equals("中心商务区")) {
		        i = 37;
		    } else if (featureStr.equals("地标建筑")) {
		        i = 38;
		    } else if (featureStr.equals("知名物业")) {
		        i = 39;
		    } else if (featureStr.equals("繁华商圈")) {
		        i = 40;
		    } else if (featureStr.equals("创业首选")) {
		        i = 41;
		    } else if (featureStr.equals("独栋写字楼")) {
		        i = 42;
		    } else if (featureStr.equals("急租")) {
		        i = 43;
		    } else if (featureStr.equals("独家委托")) {
		        i = 44;
		    } else if (featureStr.equals("拎包入住")) {
		        i = 46;
		    } else if (featureStr.equals("精装修")) {
		        i = 47;
		    } else if (featureStr.equals("邻地铁")) {
		        i = 48;
		    } else if (featureStr.equals("阳光房")) {
		        i = 49;
		    } else if (featureStr.equals("全家电")) {
		        i = 50;
		    } else if (featureStr.equals("邻水系")) {
		        i = 51;
		    } else if (featureStr.equals("联排")) {
		        i = 52;
		    } else if (featureStr.equals("独栋")) {
		        i = 53;
		    } else if (featureStr.equals("带花园")) {
		        i = 54;
		    } else if (featureStr.equals("学区房")) {
		        i = 55;
		    } else if (featureStr.equals("送地下室")) {
		        i = 56;
		    } else if (featureStr.equals("带车库")) {
		        i = 57;
		    } else if (featureStr.equals("邻高速")) {
		        i = 58;
		    } else if (featureStr.equals("可办公")) {
		        i = 59;
		    } else if (featureStr.equals("可注册")) {
		        i = 60;
		    }
		return i;
	}
	/**
	 * 将住宅类型转换为相应的ID.
	 */
	public static int getHouseType1(String typeStr){
		// Codes 1 to 9 are the child codes that getHouseTypeText renders under parent "1". Code 9
		// comes back from there as lowercase "loft", not "LOFT".
		int i=0;
		if (typeStr.equals("普通住宅")) {
			i = 1;
		} else if (typeStr.equals("两限房")) {
			i = 2;
		} else if (typeStr.equals("商住两用")) {
			i = 3;
		} else if (typeStr.equals("酒店式公寓")) {
			i = 4;
		} else if (typeStr.equals("经济适用房")) {
			i = 5;
		} else if (typeStr.equals("豪宅")) {
			i = 6;
		} else if (typeStr.equals("自住型商品房")) {
			i = 7;
		} else if (typeStr.equals("建筑综合体")) {
			i = 8;
		} else if (typeStr.equals("LOFT")) {
			i = 9;
		}
		return i;
	}
	public static int getHouseType2(String typeStr){
		// Only two labels are recognised, giving codes 1 and 4, which getHouseTypeText renders
		// under parent "2"; all else gives 0.
		int i=0;
		if (typeStr.equals("公寓")) {
			i = 1;
		} else if (typeStr.equals("酒店式公寓")) {
			i = 4;
		} 
		return i;
	}
	public static int getHouseType3(String typeStr){
		// Codes 1, 3, 5 and 6 are the child codes of parent "3" in getHouseTypeText. That method
		// renders 1 and 3 as the shorter "独栋" and "联排", so converting "独栋别墅" there and back does
		// not return the same text.
		int i=0;
		if (typeStr.equals("独栋别墅")) {
			i = 1;
		} else if (typeStr.equals("联排别墅")) {
			i = 3;
		} else if (typeStr.equals("花园洋房")) {
			i = 5;
		} else if (typeStr.equals("四合院")) {
			i = 6;
		} 
		return i;
	}
	/**
	 * 将propertyType转成相应的中文
	 */
	public static String getpropertyTypeStr(int typeId){
		// Returns "" for any ID outside 1 to 3.
		String str="";
		switch (typeId) {
		case 1:
			str="住宅";
			break;
		case 2:
			str="公寓";
			break;
		case 3:
			str="别墅";
			break;
		default:
			break;
		}
		return str;
	}
	/**
	 * Each list index is an orientation code, matching getTowardsId's output. Index 0 holds "--"
	 * as the fallback for codes that do not resolve.
	 */
	private static final List<String> ORIENTATION = new ArrayList<String>();
	static {
        ORIENTATION.add("--");
	    ORIENTATION.add("东");
	    ORIENTATION.add("南");
	    ORIENTATION.add("西");
	    ORIENTATION.add("北");
	    ORIENTATION.add("东南");
	    ORIENTATION.add("东北");
	    ORIENTATION.add("西南");
	    ORIENTATION.add("西北");
	    ORIENTATION.add("南北");
	    ORIENTATION.add("东西");
	}
    public static String getOrientation(String orientationId) {
        String s ;
        try {
            // A null or non-numeric ID makes Integer.valueOf throw NumberFormatException, and an
            // index outside 0 to 10 makes get throw IndexOutOfBoundsException. The catch turns
            // both into "--", e.g. "9" gives "南北" while "12" or "x" gives "--".
            int index = Integer.valueOf(orientationId);
            s = ORIENTATION.get(index);
        } catch ( Exception e ) {
            s = ORIENTATION.get(0);
        }
        return s;
    }
	/**
	 * 将求租求购的demandType转成相应的中文, 0是求租，1是求购
	 */
	public static String getdemandTypeStr(String typeId){
		// Any value other than "0" or "1" yields "".
		return EmptyUtil.isEmpty(typeId)?"":
			typeId.equals("0")?"求租"
				:typeId.equals("1")?"求购":"";
	}
	/**
	 * 将装修程度转成相应的中文
	 */
	public static String getRenovationStr(String renovationId){
		// Falls back to a single space " ", not an empty string, for codes other than "1" to "5".
		return renovationId.equals("1")?"毛坯"
				:renovationId.equals("2")?"简装修"
						:renovationId.equals("3")?"中等装修"
								:renovationId.equals("4")?"精装修"
										:renovationId.equals("5")?"豪华装修":" ";
	}
	
	/**
	 * Always returns "parent,child", with each unresolved part left as " ". For example ("3","2")
	 * gives "别墅,双拼", ("4","9") gives "商铺, " and ("7","1") gives " , ". childId is only compared
	 * when parentId is "1" to "5".
	 */
	public static String getHouseTypeText(String parentId,String childId){
		String parentText=" ";
		String childText=" ";
		if(parentId.equals("1")){
			parentText="住宅";
			if(childId.equals("1")){
			     childText="普通住宅";
			}else if(childId.equals("2")){
			     childText="两限房";
			}else if(childId.equals("3")){
			     childText="商住两用";
			}else if(childId.equals("4")){
			     childText="酒店式公寓";
			}else if(childId.equals("5")){
			     childText="经济适用房";
			}else if(childId.equals("6")){
				 childText="豪宅";
			}else if(childId.equals("7")){
			     childText="自住型商品房";
			}else if(childId.equals("8")){
			     childText="建筑综合体";
			}else if(childId.equals("9")){
			     childText="loft";
			}
		}else if(parentId.equals("2")){
			parentText="公寓";
			  if(childId.equals("1")){
				  childText="公寓";
			  }else if(childId.equals("4")){
				  childText="酒店式公寓";
			  }
		}else if(parentId.equals("3")){
			parentText="别墅";
			   if(childId.equals("1")){
				   childText="独栋";
			   }else if(childId.equals("2")){
				   childText="双拼";
			   }else if(childId.equals("3")){
				   childText="联排";
			   }else if(childId.equals("4")){
				   childText="叠加";
			   }else if(childId.equals("5")){
				   childText="花园洋房";
			   }else if(childId.equals("6")){
				   childText="四合院";
			   }
		}else if(parentId.equals("4")){
			parentText="商铺";
			 if(childId.equals("1")){
				 childText="住宅商铺"; 
			 }else if(childId.equals("2")){
				 childText="商业街商铺";
			 }else if(childId.equals("3")){
				 childText="临街门面";
			 }else if(childId.equals("4")){
				 childText="写字楼商铺";
			 }else if(childId.equals("5")){
				 childText="综合体/购物中心"; 
			 }else if(childId.equals("6")){
				 childText="其它"; 
			 }else if(childId.equals("7")){
				 childText="市场类商铺"; 
			 }else if(childId.equals("8")){
				 childText="社区商铺"; 
			 }
		}else if(parentId.equals("5")){
			parentText="写字楼";
			if(childId.equals("1")){
				childText="纯写字楼";
			}else if(childId.equals("2")){
				childText="商住楼";
			}else if(childId.equals("3")){
				childText="商业综合楼";
			}else if(childId.equals("4")){
				childText="酒店写字楼";
			}else if(childId.equals("5")){
				childText="商住公寓";
			}else if(childId.equals("6")){
				childText="企业独栋";
			}else if(childId.equals("7")){
				childText="总部园区"; 
			}else if(childId.equals("8")){
				childText="标准写字楼"; 
			}
		}
		return parentText+","+childText;
	}
	//预约看房时间转换
	public static String getLookHouseDate(String str){
		// Accepts whole hours "9" to "23" and formats them as "HH:00", padding only 9 to "09:00".
		// Inputs such as "09" or "8" return "".
		String date="";
		if(str.equals("9")){
			date="09:00";
		}else if(str.equals("10")){
			date="10:00";
		}else if(str.equals("11")){
			date="11:00";
		}else if(str.equals("12")){
			date="12:00";
		}else if(str.equals("13")){
			date="13:00";
		}else if(str.equals("14")){
			date="14:00";
		}else if(str.equals("15")){
			date="15:00";
		}else if(str.equals("16")){
			date="16:00";
		}else if(str.equals("17")){
			date="17:00";
		}else if(str.equals("18")){
			date="18:00";
		}else if(str.equals("19")){
			date="19:00";
		}else if(str.equals("20")){
			date="20:00";
		}else if(str.equals("21")){
			date="21:00";
		}else if(str.equals("22")){
			date="22:00";
		}else if(str.equals("23")){
			date="23:00";
		}
		return  date;
	}
	/**
	 * 转换为一口价, 和暂定价.
	 */
	public static String isOnePriceStr(String isOnePriceId) {
		// "0" gives the tentative-price label and "1" the fixed-price label; anything else gives
		// "".
		return isOnePriceId.equals("0") ? "暂定价" 
			: isOnePriceId.equals("1") ? "一口价"
					:"";
	}
	
	/**
	 * Works like ORIENTATION: the list index is the pay-type code and index 0 holds the "--"
	 * fallback.
	 */
	private static final List<String> PAY_TYPES = new ArrayList<String>();
    static {
        PAY_TYPES.add("--");
        PAY_TYPES.add("押一付三");
        PAY_TYPES.add("押二付二");
        PAY_TYPES.add("半年付");
        PAY_TYPES.add("年付");
        PAY_TYPES.add("押一付一");
        PAY_TYPES.add("押一付二");
        PAY_TYPES.add("押二付一");
        PAY_TYPES.add("押二付三");
        PAY_TYPES.add("押三付一");
        PAY_TYPES.add("押三付三");
        PAY_TYPES.add("支付方式面议");
    }
    public static String getPayTypeText(String rentPayTypeId) {
    	String s ;
        try {
            // Resolves codes the same way as getOrientation, so valid codes are 0 to 11, e.g. "11"
            // gives "支付方式面议"; null, non-numeric or out-of-range codes give "--".
            int index = Integer.valueOf(rentPayTypeId);
            s = PAY_TYPES.get(index);
        } catch ( Exception e ) {
            s = PAY_TYPES.get(0);
        }
        return s;
    }
    public static String getRecommendState(String id) {
		// parseInt is not wrapped here, so a null or non-numeric ID throws NumberFormatException
		// to the caller. Numeric codes outside the listed cases return null.
		int Id = Integer.parseInt(id);
		String Str = null;
		// Writes every input ID to standard output before it is resolved.
		System.out.println(id+"getRecommendState");
		switch (Id) {
		// Several codes share one label: 12, 22, 31, 32 and 33 all give "处理中".
		case 11:
			Str = "待审核";
			break;
		case 12:
			Str = "处理中";
			break;
		case 13:
			Str = "审核驳回";
			break;
		case 21:
			Str = "已下单";
			break;
		case 22:
			Str = "处理中";
			break;
		case 23:
			Str = "交易成功";
			break;
		case 24:
			Str = "交易失败";
			break;
		case 31:
			Str = "处理中";
			break;
		case 32:
			Str = "处理中";
			break;
		case 33:
			Str = "处理中";
			break;

		default:
			break;
		}
	   return Str;
	
    }
}
