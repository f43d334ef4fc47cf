cc.game.run("1.0.1");
