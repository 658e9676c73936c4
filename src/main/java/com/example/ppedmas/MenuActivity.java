package com.example.ppedmas;

import androidx.appcompat.app.AppCompatActivity;

//the app's menu, opened after a profile is saved
public class MenuActivity extends AppCompatActivity {
}
