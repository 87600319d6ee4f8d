package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The back end's calls for the city tab's area choice. TAB_CITY_LIST answers the hot
 * cities and the areas (name, zip, first_char, num) the screen lists; TAB_UPDATE_USER_CITY keeps
 * the city a user picked.
 */
public final class CityAreas {

    private final List<Map<String, Object>> hotCities = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> areas = new CopyOnWriteArrayList<>();
    private final Map<String, String> userCities = new LinkedHashMap<>();

    private CityAreas() {
    }

    /** Adds the area calls to the back end and returns their state. */
    public static CityAreas install(Backend backend) {
        CityAreas cityAreas = new CityAreas();
        backend.route("TAB_CITY_LIST", "/api/tab/city_list", cityAreas::cityList);
        backend.route("TAB_UPDATE_USER_CITY", "/api/tab/update_user_city", cityAreas::updateUserCity);
        return cityAreas;
    }

    public void addHotCity(String name, String zip) {
        Map<String, Object> city = new LinkedHashMap<>();
        city.put("name", name);
        city.put("zip", zip);
        city.put("icon", "");
        hotCities.add(city);
    }

    public void addArea(String name, String zip, String firstChar, int num) {
        Map<String, Object> area = new LinkedHashMap<>();
        area.put("name", name);
        area.put("zip", zip);
        area.put("first_char", firstChar);
        area.put("num", num);
        areas.add(area);
    }

    /** The city the user last picked, by uid ("" for a caller without one); null if none. */
    public synchronized String userCity(String uid) {
        return userCities.get(uid);
    }

    private Object cityList(Backend.Call call) {
        Map<String, Object> answer = Backend.ok();
        answer.put("choice", 0);
        answer.put("lock", 0);
        answer.put("hot_city", new ArrayList<>(hotCities));
        answer.put("location", new ArrayList<>(areas));
        return answer;
    }

    private Object updateUserCity(Backend.Call call) throws Backend.Failure {
        String city = AudioRooms.arg(call, "city");
        if (city == null || city.isEmpty()) {
            throw new Backend.Failure(400, "no city");
        }
        String uid = call.param("uid");
        synchronized (this) {
            userCities.put(uid == null ? "" : uid, city);
        }
        return Backend.ok();
    }
}
