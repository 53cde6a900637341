/*
 * Gathers battery health, temperature, charge level and usage figures into the output through two
 * device calls. The basic info call must succeed first; otherwise its status is returned at once
 * and nothing is copied. If only the usage call fails, the basic fields are kept and 220 is
 * returned. Debug mode fills every field with random or fixed values and returns 200.
 */
package com.lannotia.sanskripts.sandy.battery;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.BatteryInfoResult;
import com.lannotia.sandy.sandbag.diag.BatteryUsageInfoResult;
import com.lannotia.sandy.sandbag.diag.IBattery;
import com.lannotia.sandy.sandbag.string;

public class GetBatteryInfo {

	public class In {

	}

	public class Out {
		public double temperatureInCelcius;
		public int timeLeftTillNextDischargeInMinutes;
		public string health = new string("");
		public string powerSource = new string();
		public string dischargeRate = new string();
		public int remaining;
		public boolean isChargeValidity;
	}

	public int run(IRuntimeContext context, In input, Out output) {
		int result = 0;
		if(context.isDebugEnabled()){
			output.remaining = context.getMath().getRandom(20, 100);
			output.temperatureInCelcius = context.getMath().getRandom(20, 50);
			// Health follows temperature: 41 gives Poor, while 40 or below gives Good.
			if(output.temperatureInCelcius > 40)
				output.health = new string("Poor");
			else
				output.health = new string("Good");
			output.timeLeftTillNextDischargeInMinutes = context.getMath().getRandom(1, 600);
			// The discharge rate is a random number with an mA suffix, such as 250mA.
			output.dischargeRate = new string(context.getMath().getRandom(1, 600) + "mA");
			output.powerSource = new string("USB");
			output.isChargeValidity = false;
			result = 200;
		}
		else{
			IBattery battery = context.getDiagnostics().getBattery();

			BatteryInfoResult bInfoRslt = battery.getBatteryInfo();
			if(bInfoRslt.status != 200) return bInfoRslt.status;
			output.health = bInfoRslt.value.health;
			output.temperatureInCelcius =bInfoRslt.value.temperatureInCelcius;
			output.remaining =bInfoRslt.value.percentageRemaining;

			BatteryUsageInfoResult bUsageInfoRslt = battery.getBatteryUsageInfo();
			if(bUsageInfoRslt.status != 200) result = 220;
			else{
				output.dischargeRate = bUsageInfoRslt.value.probableBatteryDischargeRate;
				// Integer division drops partial minutes, so 3599 seconds becomes 59.
				output.timeLeftTillNextDischargeInMinutes = bUsageInfoRslt.value.predictiveBatteryLifeRemainingInSecs / 60;
				output.powerSource = bUsageInfoRslt.value.powerSource;
				output.isChargeValidity = bUsageInfoRslt.value.chargerValid;
				result = 200;
			}
		}

		return result;
	}
}
