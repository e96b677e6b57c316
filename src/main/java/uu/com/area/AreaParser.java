/*
 * Turns a JSON array of top-level areas into AreaComponent trees, with parseComponent reading each
 * node's own fields. The six admin codes listed in parseAreas get their "cities" entries as direct
 * children of type 512. Every other area gets cities of type 16, each with its own "dists"
 * children of type 256. Children point back to their parent through setParent, and a missing or
 * empty array leaves children null rather than empty.
 */
package uu.com.area;

import com.uu.common.json.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaParser {
    public static ArrayList<AreaComponent> parseAreas(byte[] jsonData) {
		ArrayList<AreaComponent> groups = new ArrayList<AreaComponent>();
		if (jsonData != null) {
			try {
				// Any failure, including bad JSON, is caught below, so areas parsed before it are
				// kept and the rest dropped; null input yields an empty list, which update treats
				// as a failed download.
				JSONArray ja = JsonHelper.parseArray(new String(jsonData));

				if (ja != null) {
					int groupCount = ja.length();

					if (groupCount > 0) {
						for (int i = 0; i < groupCount; i++) {
							JSONObject _json = JsonHelper.getObject(ja, i);
							if (_json != null) {
								AreaComponent group = parseComponent(_json);
							    final int admCode = group.getAdminCode();

								//增加直辖市的特殊处理
								boolean municipalCity =  admCode == 110000 || //北京
																admCode == 120000 || //天津
										  							 admCode == 310000 || //上海
										  						     admCode == 810000 ||
										  						     admCode == 820000     ||
										  						  admCode == 500000   ;//重庆

								// Municipal areas skip the city level: their "cities" array
								// becomes their direct children, so the tree is two levels deep
								// instead of three.
								if (municipalCity) {
									group.setChildren(parseMunicipalDistricts(_json, group));
									group.setType(2);
								} else {
									group.setChildren(parseCities(_json, group));
									group.setType(1);
								}

								groups.add(group);
							}
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return groups;
	}

	private static List<AreaComponent> parseCities(JSONObject jsonObject,AreaComponent parent) {
		List<AreaComponent> sunComponents = null;
		JSONArray cityAA = JsonHelper.getArray(jsonObject, "cities");
		if (cityAA != null) {
			int subGroupCount = cityAA.length();
			if (subGroupCount > 0) {
				// The list is created only for a non-empty array; null entries are skipped, so its
				// size can be below the array length.
				sunComponents = new ArrayList<AreaComponent>(subGroupCount);
				for (int j = 0; j < subGroupCount; j++) {
					JSONObject _suny = JsonHelper.getObject(cityAA, j);
					if (_suny != null) {
						AreaComponent cpt = parseComponent(_suny);
						List<AreaComponent> dists = parseDistricts(_suny,cpt);
						cpt.setChildren(dists);
						cpt.setType(16);
						cpt.setParent(parent);
						sunComponents.add(cpt);
					}
				}
			}
		}

		return sunComponents;
	}

	private static List<AreaComponent> parseDistricts(JSONObject jsonObject,AreaComponent parent) {
		List<AreaComponent> sunComponents = null;
		JSONArray cityAA = JsonHelper.getArray(jsonObject, "dists");
		if (cityAA != null) {
			int subGroupCount = cityAA.length();
			if (subGroupCount > 0) {
				sunComponents = new ArrayList<AreaComponent>(subGroupCount);
				for (int j = 0; j < subGroupCount; j++) {
					JSONObject _suny = JsonHelper.getObject(cityAA, j);
					if (_suny != null) {
						AreaComponent cpt = parseComponent(_suny);
						cpt.setType(256);
						cpt.setParent(parent);
						sunComponents.add(cpt);
					}
				}
			}
		}

		return sunComponents;
	}

	private static List<AreaComponent> parseMunicipalDistricts(JSONObject jsonObject,AreaComponent parent) {
		List<AreaComponent> sunComponents = null;
		JSONArray cityAA = JsonHelper.getArray(jsonObject, "cities");
		if (cityAA != null) {
			int subGroupCount = cityAA.length();
			if (subGroupCount > 0) {
				sunComponents = new ArrayList<AreaComponent>(subGroupCount);
				for (int j = 0; j < subGroupCount; j++) {
					JSONObject _suny = JsonHelper.getObject(cityAA, j);
					if (_suny != null) {
						AreaComponent cpt = parseComponent(_suny);
						cpt.setType(512);
						cpt.setParent(parent);
						sunComponents.add(cpt);
					}
				}
			}
		}

		return sunComponents;
	}

	private static AreaComponent parseComponent(JSONObject jsonObject){
		AreaComponent group = new AreaComponent();
		// Defaults of "" and 0 are supplied for each field, and a new component is returned for
		// every object passed in.
		String groupName = JsonHelper.getString(jsonObject, "name", "");

		group.setName(groupName);
		group.setAdminCode(JsonHelper.getInt(jsonObject, "admin_code", 0));
		group.setFirstLetter(JsonHelper.getString(jsonObject, "first_letter", ""));

		group.setPinyin(JsonHelper.getString(jsonObject, "pinyin",""));
		int minX = JsonHelper.getInt(jsonObject, "minX", 0);
		int minY = JsonHelper.getInt(jsonObject, "minY", 0);
		int maxX = JsonHelper.getInt(jsonObject, "maxX", 0);
		int maxY = JsonHelper.getInt(jsonObject, "maxY", 0);
		// Bounds are passed as minX, maxY, maxX, minY and the center as lat then lon, not in the
		// order they are read; keep these orders when changing the keys.
		group.setBounds(minX, maxY, maxX, minY);
		int lon = JsonHelper.getInt(jsonObject, "center_lon", 0);
		int lat = JsonHelper.getInt(jsonObject, "center_lat", 0);
		group.setCenter(lat, lon);
		return group;
	}
}
