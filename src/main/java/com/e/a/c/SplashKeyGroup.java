/*
 * Holds the ad positions for one position sign, plus a table of cumulative weights used for random
 * picking. addAdPosition stores every position but enters only priorities from 1 to 100 into the
 * table. pickAdPosition draws a unit id from the table, then returns the first stored position
 * with that id. Lookups that find nothing return a placeholder key with unit id "0", which fails
 * isValid, instead of null.
 */
package com.e.a.c;

import android.util.Log;

import com.ads.sdk.AdConstants;

import java.util.ArrayList;

public class SplashKeyGroup {

    /**
     * Pairs a unit id with the running total of weights up to and including it.
     */
    public class WeightedEntry {

        public String unitId;
        public int rate;

        public WeightedEntry(String id, int r)
        {
            unitId = id;
            rate = r;
        }
    }

    public String positionSign;
    private ArrayList<SplashKey> positions;
    /**
     * Holds only positions whose priority was from 1 to 100, so positions added with other
     * priorities can be found by type but are never picked at random.
     */
    private ArrayList<WeightedEntry> weightedEntries;

    public SplashKeyGroup(String sign)
    {
        positionSign = sign;
        positions = new ArrayList<>();
        weightedEntries = new ArrayList<>();
    }

    public void addAdPosition(String type, String pid, int priority, int ver, int or)
    {
        SplashKey posKey = new SplashKey(type, pid, priority, ver, or);
        positions.add(posKey);

        // Example: priorities 30 then 50 give rows 30 and 80. A later 100 replaces both with a
        // single row of 100, and a 20 added after that gives rows 100 and 120.
        if( priority > 0 && priority < 100)
        {
            int count = weightedEntries.size();
            int curRate = 0;
            if( count > 0 )
            {
                WeightedEntry lastItem = weightedEntries.get(count-1);
                curRate = lastItem.rate;
            }

            curRate += priority;
            weightedEntries.add(weightedEntries.size(), new WeightedEntry(pid, curRate));

            Log.d("AdsLog", " AdsPosKey addAdsPos unit_id_：" + pid + ", curRate:" + curRate) ;
        }
        else if( priority == 100 )
        {
            // Clearing makes this unit id the only candidate for pickAdPosition until more
            // weighted positions are added.
            weightedEntries.clear();
            WeightedEntry we =new WeightedEntry(pid, priority);
            weightedEntries.add(0, we);
        }
    }

    public SplashKey pickAdPosition() {

        String select = "";

        // 找按比例选择的id
        int count = weightedEntries.size();

        if( count <= 0 )
        {
            select = "";
        }
        else
        {
            // One entry is chosen without a draw, whatever its rate.
            if( count == 1 )
            {
                WeightedEntry randomItem = weightedEntries.get(0);
                select = randomItem.unitId;
            }
            else
            {
                WeightedEntry lastItem = weightedEntries.get(count-1);

                int totalRate = lastItem.rate;
                // randRate lies in 0..total-1. With entries 30 and 80, values 0..29 pick the first
                // entry and 30..79 the second.
                int randRate = (int)(totalRate*Math.random());
                Log.d("AdsLog", " AdsPosKey getAdsPos TotalRate：" + totalRate + ", randRate:" + randRate);

                for (int i = 0; i < count; i++) {

                    WeightedEntry cur = weightedEntries.get(i);

                    if (randRate < cur.rate) {
                        select = cur.unitId;
                        Log.d("AdsLog", " AdsPosKey getAdsPos select unityid：" + select);
                        break;
                    }
                }

                if( select.isEmpty() )
                {
                    select = lastItem.unitId;
                }
            }
        }

        // Positions are matched by unit id, so if two positions share a unit id, the first one
        // added wins. With an empty table, select stays "", which only a position with an empty
        // unit id could match.
        for(int i = 0; i< positions.size(); i++)
        {
            SplashKey odp = positions.get(i);

            if(odp.unitId.equals(select))
            {
                Log.d("AdsLog", " AdsPosKey getAdsPos select unityid：" + select +", type:" + odp.type);
                return odp;
            }
        }

        Log.d("AdsLog", " AdsPosKey getAdsPos 未找到 mPosSign:" + positionSign) ;
        // The placeholder carries TYPE_SPLASH and priority 100 but unit id "0", so callers detect
        // it through isValid returning false.
        SplashKey emptyPosKey = new SplashKey(AdConstants.TYPE_SPLASH,"0",100,0,0);
        return emptyPosKey;
    }


    /**
     * Returns the first position added with this type.
     */
    public SplashKey getAdPositionByType(String type)
    {
        for(int i = 0; i< positions.size(); i++)
        {
            SplashKey odp = positions.get(i);

            if(odp.type.equals(type))
            {
                return odp;
            }
        }

        Log.d("AdsLog", " AdsPosKey getAdsPos  type_：" + type +"未找到 mPosSign:" + positionSign) ;
        SplashKey emptyPosKey = new SplashKey(type,"0",100,0,0);
        return emptyPosKey;
    }

    /**
     * Returns the first position, in insertion order, whose type differs from exType; the
     * placeholder carries exType itself.
     */
    public SplashKey getAdPositionExcludingType(String exType)
    {
        for(int i = 0; i< positions.size(); i++)
        {
            SplashKey odp = positions.get(i);

            if(!odp.type.equals(exType))
            {
                return odp;
            }
        }

        Log.d("AdsLog", " AdsPosKey getAdsPos 排除 extype_：" + exType +"未找到 mPosSign:" + positionSign) ;
        SplashKey emptyPosKey = new SplashKey(exType,"0",100,0,0);
        return emptyPosKey;
    }


    public boolean hasValidAdPosition(){
        for(int i = 0; i< positions.size(); i++)
        {
            SplashKey odp = positions.get(i);

            // A priority above 100 still counts here, although such a position never enters the
            // weight table.
            if(odp.priority > 0 && odp.isValid())
            {
                return true;
            }
        }

        return false;
    }

    public void logAll()
    {
        Log.d("AdsLog", "AdsPos：" + "mPosSign:" + positionSign);
        for(int i = 0; i< positions.size(); i++)
        {
            SplashKey odp = positions.get(i);
            odp.logDetails();
        }
    }

}
