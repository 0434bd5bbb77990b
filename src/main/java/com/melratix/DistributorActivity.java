package com.melratix;

// dashboard of a distributor (user type 3): the upper tiers share the admin's dashboard
public class DistributorActivity extends AdminActivity {
}
