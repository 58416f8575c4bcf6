/*
 * Holds clear, rain and thunder timers plus raining and thundering flags. A constructed instance
 * keeps these values in its own fields, while the instance from of is a live view of the
 * overworld's level data. Both forms share the same getters and setters, so callers can treat a
 * detached snapshot and the server's real weather alike. On the live view, each setter writes
 * straight through to the overworld's level data.
 */
package br.com.pritenix.port.world;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.ServerLevelData;

public class WeatherData {
	private int clearWeatherTime;
	private int rainTime;
	private int thunderTime;
	private boolean raining;
	private boolean thundering;

	public WeatherData(int clearWeatherTime, int rainTime, int thunderTime, boolean raining, boolean thundering) {
		this.clearWeatherTime = clearWeatherTime;
		this.rainTime = rainTime;
		this.thunderTime = thunderTime;
		this.raining = raining;
		this.thundering = thundering;
	}

	public static WeatherData of(MinecraftServer server) {
		// The cast assumes the overworld's level data is a ServerLevelData; if it is not, a
		// ClassCastException is thrown here.
		ServerLevelData data = (ServerLevelData) server.overworld().getLevelData();
		// The zeroed values passed to the base constructor are never read, because all ten
		// accessors below are overridden to delegate to the captured data.
		return new WeatherData(0, 0, 0, false, false) {
			@Override
			public int getClearWeatherTime() {
				return data.getClearWeatherTime();
			}

			@Override
			public void setClearWeatherTime(int time) {
				data.setClearWeatherTime(time);
			}

			@Override
			public int getRainTime() {
				return data.getRainTime();
			}

			@Override
			public void setRainTime(int time) {
				data.setRainTime(time);
			}

			@Override
			public int getThunderTime() {
				return data.getThunderTime();
			}

			@Override
			public void setThunderTime(int time) {
				data.setThunderTime(time);
			}

			@Override
			public boolean isRaining() {
				return data.isRaining();
			}

			@Override
			public void setRaining(boolean value) {
				data.setRaining(value);
			}

			@Override
			public boolean isThundering() {
				return data.isThundering();
			}

			@Override
			public void setThundering(boolean value) {
				data.setThundering(value);
			}
		};
	}

	public int getClearWeatherTime() {
		return clearWeatherTime;
	}

	public void setClearWeatherTime(int time) {
		clearWeatherTime = time;
	}

	public int getRainTime() {
		return rainTime;
	}

	public void setRainTime(int time) {
		rainTime = time;
	}

	public int getThunderTime() {
		return thunderTime;
	}

	public void setThunderTime(int time) {
		thunderTime = time;
	}

	public boolean isRaining() {
		return raining;
	}

	public void setRaining(boolean value) {
		raining = value;
	}

	public boolean isThundering() {
		return thundering;
	}

	public void setThundering(boolean value) {
		thundering = value;
	}
}
