/*
 * Stand-in for the bus-ticket provider behind /bus_booking: cities, the seed's trips (a trip id is
 * the seed trip and the travel date), seat maps drawn from each trip's layout with the seats booked
 * on that date taken, and the block / book / confirm steps. Confirm pays from the main wallet.
 */
package com.melratix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.melratix.stub.Backend.MARK;
import static com.melratix.stub.Backend.amount;
import static com.melratix.stub.Backend.json;
import static com.melratix.stub.Backend.list;
import static com.melratix.stub.Backend.money;
import static com.melratix.stub.Backend.now;
import static com.melratix.stub.Backend.obj;

final class BusBooking {

    private final Backend backend;
    private final Set<String> booked = new HashSet<>(); // trip id + ":" + seat name
    private final List<JSONObject> blocks = new ArrayList<>(), bookings = new ArrayList<>();

    BusBooking(Backend backend) {
        this.backend = backend;
    }

    void reset() {
        booked.clear();
        blocks.clear();
        bookings.clear();
    }

    private List<JSONObject> trips() throws Exception {
        return list(backend.seed.getJSONObject("bus").getJSONArray("trips"));
    }

    private JSONObject trip(String tripId) throws Exception {
        int cut = tripId == null ? -1 : tripId.lastIndexOf('_');
        for (JSONObject t : trips())
            if (cut > 0 && t.getString("id").equals(tripId.substring(0, cut)))
                return t;
        return null;
    }

    private String city(String id) throws Exception {
        for (JSONObject c : list(backend.seed.getJSONObject("bus").getJSONArray("cities")))
            if (c.getString("id").equals(id))
                return c.getString("name");
        return null;
    }

    String handle(Map<String, String> p) throws Exception {
        switch (String.valueOf(p.get("mode"))) {
            case "get_city": {
                JSONArray data = new JSONArray();
                Set<String> ids = new HashSet<>();
                for (JSONObject t : trips()) {
                    String id = "0".equals(p.get("id")) ? t.getString("src") : t.getString("src").equals(p.get("id")) ? t.getString("dest") : null;
                    if (id != null && ids.add(id))
                        data.put(obj("id", id, "name", city(id)));
                }
                return json("success", data.length() == 0 ? 0 : 1, "data", data);
            }
            case "get_available": {
                JSONArray trips = new JSONArray();
                for (JSONObject t : trips())
                    if (t.getString("src").equals(p.get("src")) && t.getString("dest").equals(p.get("dest"))) {
                        String id = t.getString("id") + "_" + p.get("dat");
                        int free = 0;
                        for (JSONObject seat : seats(t, id))
                            if (seat.getString("available").equals("true"))
                                free++;
                        trips.put(obj("id", id, "travels", t.getString("travels"), "busType", t.getString("busType"),
                                "departureTime", String.valueOf(t.getInt("dep")), "arrivalTime", String.valueOf(t.getInt("arr")),
                                "availableSeats", String.valueOf(free), "fares", t.getString("fare"),
                                "boardingTimes", t.getJSONArray("boarding"), "droppingTimes", t.getJSONArray("dropping"),
                                "cancellationPolicy", "[{\"cutTime\":\"0-12\",\"refund\":\"50%\"}]",
                                "seater", String.valueOf(!t.getString("layout").equals("sleeper")),
                                "sleeper", String.valueOf(!t.getString("layout").equals("seater"))));
                    }
                return json("availableTrips", trips);
            }
            case "seats": {
                JSONObject t = trip(p.get("trip_id"));
                return t == null ? json("seats", new JSONArray()) : json("seats", new JSONArray(seats(t, p.get("trip_id"))));
            }
            case "block":
                return block(p);
            case "book":
                for (JSONObject b : blocks)
                    if (b.getString("key").equals(p.get("key")) && b.getString("usr").equals(p.get("usr"))) {
                        if (!b.has("ticket"))
                            b.put("ticket", backend.next("TKT"));
                        return MARK + b.getString("ticket");
                    }
                return "Block key " + p.get("key") + " is not valid";
            case "confirm":
                return confirm(p);
            case "get_detail": {
                JSONArray data = new JSONArray();
                for (JSONObject b : bookings)
                    if (b.getString("usr").equals(p.get("usr")) && Backend.between(b.getString("dat"), p))
                        data.put(b);
                return data.length() == 0 ? json("success", 0, "msg", "No Booking Found between " + p.get("frm") + " and " + p.get("to"))
                        : json("success", 1, "data", data);
            }
            default:
                return json("success", 0, "msg", "Unknown mode");
        }
    }

    /** The seat map of a trip on a date: seats (length 1) in rows 0, 1, 3, 4 and one at the back of row 2 on the
     * lower deck, berths (length 2) in rows 0, 1, 3 below and 1, 2, 4 above, as the layout of the trip has them. */
    private List<JSONObject> seats(JSONObject t, String tripId) throws Exception {
        List<JSONObject> seats = new ArrayList<>();
        String layout = t.getString("layout");
        int columns = t.getInt("columns");
        if (!layout.equals("sleeper")) {
            int n = 0;
            for (int row : new int[]{0, 1, 3, 4})
                for (int col = 0; col < columns; col++)
                    seats.add(seat(tripId, t, "0", row, col, "1", String.valueOf(++n)));
            seats.add(seat(tripId, t, "0", 2, columns - 1, "1", String.valueOf(++n)));
        }
        if (!layout.equals("seater")) {
            int n = 0;
            if (layout.equals("sleeper"))
                for (int row : new int[]{0, 1, 3})
                    for (int col = 0; col < columns; col++)
                        seats.add(seat(tripId, t, "0", row, col, "2", "L" + (++n)));
            n = 0;
            for (int row : new int[]{1, 2, 4})
                for (int col = 0; col < columns; col++)
                    seats.add(seat(tripId, t, "1", row, col, "2", "U" + (++n)));
        }
        return seats;
    }

    private JSONObject seat(String tripId, JSONObject t, String deck, int row, int col, String length, String name) throws Exception {
        // the first seat of each side is kept for ladies
        boolean ladies = col == 0 && (row == 0 || row == 4);
        boolean taken = booked.contains(tripId + ":" + name) || t.optJSONArray("booked") != null && t.getJSONArray("booked").toString().contains("\"" + name + "\"");
        return obj("zIndex", deck, "row", String.valueOf(row), "column", String.valueOf(col), "length", length, "width", "1", "name", name,
                "available", String.valueOf(!taken), "ladiesSeat", String.valueOf(ladies), "fare", t.getString("fare"));
    }

    private String block(Map<String, String> p) throws Exception {
        JSONObject request = new JSONObject(p.getOrDefault("json", "{}"));
        String tripId = request.optString("availableTripId");
        JSONObject t = trip(tripId);
        if (t == null || backend.user(p.get("usr")) == null)
            return "Trip " + tripId + " is not available";
        if (!t.getJSONArray("boarding").toString().contains("\"" + request.optString("boardingPointId") + "\""))
            return "Choose a boarding point of this trip";
        if (!t.getJSONArray("dropping").toString().contains("\"" + request.optString("droppingPointId") + "\""))
            return "Choose a dropping point of this trip";
        JSONArray items = request.optJSONArray("inventoryItems");
        if (items == null || items.length() == 0)
            return "Select seats to book";
        List<String> names = new ArrayList<>();
        double fare = 0;
        String mobile = "", name = "";
        for (JSONObject item : list(items)) {
            JSONObject seat = null;
            for (JSONObject s : seats(t, tripId))
                if (s.getString("name").equals(item.optString("seatName")))
                    seat = s;
            JSONObject passenger = item.optJSONObject("passenger");
            if (seat == null || seat.getString("available").equals("false"))
                return "Seat " + item.optString("seatName") + " is not available";
            if (passenger == null || passenger.optString("name").trim().isEmpty())
                return "Enter the passenger of seat " + item.optString("seatName");
            if (passenger.optString("primary").equals("true")) {
                mobile = passenger.optString("mobile");
                name = passenger.optString("name");
            }
            names.add(seat.getString("name"));
            fare += amount(seat.getString("fare"));
        }
        String key = backend.next("BLK");
        blocks.add(obj("key", key, "usr", p.get("usr"), "trip", tripId, "seats", new JSONArray(names), "fare", fare, "name", name, "mob", mobile));
        return MARK + key;
    }

    private String confirm(Map<String, String> p) throws Exception {
        JSONObject block = null, user = backend.user(p.get("usr"));
        for (JSONObject b : blocks)
            if (b.optString("ticket").equals(p.get("b_id")) && b.getString("usr").equals(p.get("usr")) && !b.has("done"))
                block = b;
        if (block == null || user == null)
            return json("success", 0, "msg", "Ticket " + p.get("b_id") + " is not booked");
        JSONArray seats = block.getJSONArray("seats");
        for (int i = 0; i < seats.length(); i++)
            if (booked.contains(block.getString("trip") + ":" + seats.getString(i)))
                return json("success", 0, "msg", "Seat " + seats.getString(i) + " was booked by someone else");
        double fare = block.getDouble("fare");
        if (backend.wallet(user, "rc") < fare)
            return json("success", 0, "msg", "Insufficient Main Wallet Balance. Your balance is Rs " + money(backend.wallet(user, "rc")));
        String ticket = block.getString("ticket");
        backend.move(user, "rc", -fare, "Bus ticket " + ticket, "bus", ticket);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < seats.length(); i++) {
            booked.add(block.getString("trip") + ":" + seats.getString(i));
            names.add(seats.getString(i));
        }
        block.put("done", true);
        bookings.add(obj("usr", user.getString("id"), "bId", ticket, "sId", String.join(",", names),
                "name", p.getOrDefault("b_name", block.getString("name")), "mob", p.getOrDefault("b_mob", block.getString("mob")),
                "dat", now(), "fare", money(fare), "stat", "success", "staus", "confirmed"));
        return json("success", 1, "msg", "Ticket Booked Successfully. Ticket No. " + ticket);
    }
}
